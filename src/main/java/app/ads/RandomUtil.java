/*
 * Draws from one shared Random; n must be positive or nextInt throws.
 */
package app.ads;

import java.util.Random;

public class RandomUtil {
	private static final Random random = new Random();

	/** [0, n) 中的随机数 */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}
}
