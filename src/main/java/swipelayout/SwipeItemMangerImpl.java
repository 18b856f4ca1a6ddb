/*
 * Holds only the Single and Multiple mode enum.
 */
package swipelayout;

/**
 * 只保留SwipeItemMangerInterface用到的模式枚举
 */
public class SwipeItemMangerImpl {

	public enum Mode {
		Single, Multiple
	}
}
