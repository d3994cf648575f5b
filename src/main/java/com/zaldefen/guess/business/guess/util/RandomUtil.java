/*
 * Draws distinct random integers from an inclusive range using a lazily created shared Random and
 * a partial Fisher–Yates shuffle.
 */
package com.zaldefen.guess.business.guess.util;

import java.util.Arrays;
import java.util.Random;

public class RandomUtil {
	
	private RandomUtil(){
		
	}
	
	private static Random rnd = null;
    private static void initRnd() {
        if ( rnd == null )
            rnd = new Random();
    }
	
	/**
     * 从[min, max]中随机抽取len个不重复整数。
     * 
     * @param min
     *            最小值
     * @param max
     *            最大值
     * @param len
     *            抽取个数
     * @return 随机抽取结果数组
     */
    public static int[] getLotteryArray ( int min, int max, int len ) {
        // Negative counts give null.
        if ( len < 0 ) 
            return null;
        if ( len == 0 )
            return new int[0];

        // Reversed bounds are swapped, so (5, 1) behaves like (1, 5).
        if ( min > max ) {
            int t = min;
            min = max;
            max = t;
        }
        /* 区间内整数的个数 */
        final int LEN = max - min + 1;

        // Asking for more values than the range holds gives null. For example, [1, 3] with len 4.
        if ( len > LEN )
            return null;

        initRnd();

        /* 种子数组 */
        int seed[] = new int[LEN];
        {
            int index = 0;
            int value = min;
            while ( index < LEN ) seed[index++] = value++;
        }
        /* 抽取 */
        for ( int index = 0; // 抽取索引
              index < len;   // 抽取 len 个
              index++ ) {
            /* 随机没有被抽取过的数 */
            int j = index + rnd.nextInt(LEN - index);
            /* swap, 将随机到的值放到未被抽取的下界index */
            int t = seed[index];
            // Swaps a random unused value into position index. For [1, 5] with len 2, j is drawn
            // from 0 to 4 and then from 1 to 4, so the first two slots end up holding distinct
            // values.
            seed[index] = seed[j];
            seed[j] = t;
        }
        /* 返回长度为 len 的结果数组 */
        return Arrays.copyOf(seed, len);
    }
}
