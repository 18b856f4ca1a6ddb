package standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in ZigBee irrigation farm (numbers starting 8), the groups and valves zigbee.FarmActivity parses.
 * Read 0x14: each group with its switch (0xAA on, 0x55 off) and minutes, each valve with its switch and set
 * minutes. Read 0x02: each valve online (0/1), battery % and minutes left of its timer. Write 0x14
 * [group, id low, id high, switch, minutes low, high] switches one valve, or with id 0x0800 the whole group;
 * a valve that does not answer (302, out of reach) makes the reply an exception with code 0x09 listing the
 * group and the valves that failed.
 */
public class FarmDevice extends Device {
	public static class Valve {
		public int id, battery, minutes;
		public boolean on, answers = true;
		long since;
	}

	public static class Group {
		public int id, minutes;
		public boolean on;
		public final List<Valve> valves = new ArrayList<>();
	}

	public final List<Group> groups = new ArrayList<>();

	public FarmDevice(String number, String code) {
		super(number, code);
		int[][] seed = { { 1, 101, 102 }, { 2, 201, 202, 203 }, { 3, 301, 302 } };
		int battery = 95;
		for (int[] ids : seed) {
			Group group = new Group();
			group.id = ids[0];
			for (int i = 1; i < ids.length; i++) {
				Valve valve = new Valve();
				valve.id = ids[i];
				valve.battery = battery -= 6;
				valve.answers = ids[i] != 302;
				group.valves.add(valve);
			}
			groups.add(group);
		}
	}

	/** Minutes left of the valve's timer; a valve whose timer ran out closes. */
	private static int left(Valve valve) {
		long now = java.time.Instant.now().toEpochMilli();
		int left = valve.on && valve.minutes > 0 ? valve.minutes - (int) ((now - valve.since) / 60000) : 0;
		if (valve.on && valve.minutes > 0 && left <= 0) valve.on = false;
		return Math.max(left, 0);
	}

	@Override
	protected byte[] read(int fn) {
		if (fn != 0x02 && fn != 0x14) return super.read(fn);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(groups.size());
		for (Group group : groups) {
			out.write(group.id);
			if (fn == 0x14) {
				out.write(group.on ? 0xAA : 0x55);
				out.write(group.minutes);
				out.write(group.minutes >> 8);
			}
			out.write(group.valves.size());
			for (Valve valve : group.valves) {
				int left = left(valve);
				out.write(valve.id);
				out.write(valve.id >> 8);
				if (fn == 0x14) {
					out.write(valve.on ? 0xAA : 0x55);
					out.write(valve.minutes);
					out.write(valve.minutes >> 8);
				} else {
					out.write(valve.answers ? 1 : 0);
					out.write(valve.battery);
					out.write(0);
					out.write(left);
					out.write(left >> 8);
				}
			}
		}
		return out.toByteArray();
	}

	@Override
	public byte[] answer(byte ctrl, byte fn, byte[] payload) {
		if (ctrl != 0x04 || fn != 0x14) return super.answer(ctrl, fn, payload);
		int id = (payload[1] & 0xFF) | (payload[2] & 0xFF) << 8;
		boolean on = payload[3] == (byte) 0xAA;
		int minutes = (payload[4] & 0xFF) | (payload[5] & 0xFF) << 8;
		ByteArrayOutputStream failed = new ByteArrayOutputStream();
		failed.write(0x09);
		failed.write(payload[0]);
		for (Group group : groups) {
			if (group.id != payload[0]) continue;
			if (id == 0x0800) {
				group.on = on;
				group.minutes = minutes;
			}
			for (Valve valve : group.valves) {
				if (id != 0x0800 && valve.id != id) continue;
				if (!valve.answers) {
					failed.write(valve.id);
					failed.write(valve.id >> 8);
					continue;
				}
				valve.on = on;
				valve.minutes = minutes;
				valve.since = java.time.Instant.now().toEpochMilli();
			}
			return failed.size() > 2 ? FrameServer.frame(number, (byte) 0xC4, fn, failed.toByteArray()) : FrameServer.frame(number, (byte) 0x84, fn, new byte[0]);
		}
		return FrameServer.frame(number, (byte) 0xC4, fn, new byte[] { 0x05 });
	}
}
