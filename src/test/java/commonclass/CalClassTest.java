/*
 * Checks the byte frames CalClass builds for the device screens, and its conversion helpers, each
 * against exact bytes.
 */
package commonclass;

import static org.junit.Assert.*;

import org.junit.Test;

/** The frames every TCP screen rests on, and the version helpers of the firmware upgrade. */
public class CalClassTest {

	@Test
	public void framesCarryTheAddressReversedTheLengthAndAnAdditiveSum() {
		// Expected layout: 0x68, the six address bytes from last pair to first, 0x68, the two
		// command bytes, two zero bytes, the length low byte first, the payload, the sum, then
		// 0x16.
		byte[] frame = CalClass.Datainit("123456789ABC", (byte) 0x68, (byte) 0x04, (byte) 0x11, 3, new byte[] { 1, 2, (byte) 0xFF });
		assertArrayEquals(new byte[] { 0x68, (byte) 0xBC, (byte) 0x9A, 0x78, 0x56, 0x34, 0x12, 0x68, 0x04, 0x11, 0, 0, 3, 0, 1, 2, (byte) 0xFF },
				java.util.Arrays.copyOf(frame, 17));
		// The sum is the low byte of the total of all bytes before it: here 1108, which leaves
		// 0x54.
		int sum = 0;
		for (int i = 0; i < 17; i++) sum += frame[i] & 0xFF;
		assertEquals((byte) sum, frame[17]);
		assertEquals(0x16, frame[18]);
		// the address reads back as it was given
		assertEquals("123456789ABC", CalClass.bytesToHexString(frame, 1, 7));
		// the longest payload the shared buffer holds
		frame = CalClass.Datainit("000000000001", (byte) 0x61, (byte) 0x01, (byte) 0x02, 240, new byte[240]);
		// 240 is stored as the byte 0xF0; the payload fills indexes 14 to 253, the sum sits at 254
		// and the end mark at 255.
		assertEquals((byte) 240, frame[12]);
		assertEquals(0, frame[13]);
		assertEquals(0x16, frame[255]);
	}

	@Test
	public void errorFramesAndEchoedFramesKeepTheirAddress() {
		// The clones keep each frame as built, since the next CalClass call may write into the
		// same array.
		byte[] request = CalClass.Datainit("AABBCCDDEEFF", (byte) 0x86, (byte) 0x04, (byte) 0x0A, 0, null).clone();
		byte[] error = CalClass.Dataerrb(request, (byte) 0x68, (byte) 0xC4, (byte) 0x0A, (byte) 0x0A).clone();
		assertEquals("AABBCCDDEEFF", CalClass.bytesToHexString(error, 1, 7));
		// An error frame has length 1, its one data byte at index 14 and its sum at 15, taken over
		// bytes 0 to 14.
		assertEquals(1, error[12]);
		assertEquals(0x0A, error[14]);
		assertEquals(CalClass.CheckSum(error, 15), error[15]);
		assertEquals(0x16, error[16]);
		byte[] made = CalClass.Dataerr("AABBCCDDEEFF", (byte) 0x68, (byte) 0xC4, (byte) 0x0A, (byte) 0x0A);
		assertArrayEquals(java.util.Arrays.copyOf(error, 17), java.util.Arrays.copyOf(made, 17));
		byte[] echo = CalClass.Datainitb(request, (byte) 0x68, (byte) 0x84, (byte) 0x0A, 0, null);
		assertEquals("AABBCCDDEEFF", CalClass.bytesToHexString(echo, 1, 7));
		assertEquals((byte) 0x84, echo[8]);
	}

	@Test
	public void bytesAndVersionsConvert() {
		// chshow reads a byte as unsigned, bhshow maps 200 to 200 − 256 = −56, and 0xFF + 0x02 =
		// 257 gives the sum 1.
		assertEquals(255, CalClass.chshow((byte) -1));
		assertEquals((byte) -56, CalClass.bhshow(200));
		assertEquals(0x3A, CalClass.HexString2Bytes("3A"));
		assertEquals(1, CalClass.CheckSum(new byte[] { (byte) 0xFF, 0x02 }, 2));
		assertArrayEquals(new byte[] { 1, 12, 3, 0, 0, 0, 0, 0, 0, 0 }, CalClass.Vertosplit("V1.12.3", "\\."));
		assertEquals("设备旧版本：V1.0\r\n设备新版本：V1.1\r\n更新内容：\r\n\t修复；\r\n\t提速",
				CalClass.Tosplit("V1.0", "V1.1", "修复；提速", "；"));
		assertNull(CalClass.Tosplit("V1.0", "V1.1", null, "；"));
		// Full-width letters, digits and the ideographic space become their ASCII forms.
		assertEquals("AB 1", CalClass.ToDBC("ＡＢ\u3000１"));
	}
}
