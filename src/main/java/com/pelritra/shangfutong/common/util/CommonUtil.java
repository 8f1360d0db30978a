package com.pelritra.shangfutong.common.util;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil
{

	/**
	 * One SimpleDateFormat per thread, because a SimpleDateFormat must not be shared between
	 * threads. Pattern gives e.g. "2020-01-31 08:05:09".
	 */
	private final static ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>()
	{
		@Override
		protected SimpleDateFormat initialValue()
		{
			return createFormat();
		}

		protected SimpleDateFormat createFormat()
		{
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};
	
	/**
	 * Per-thread date-only format, e.g. "2020-01-31".
	 */
	private final static ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>()
	{
		@Override
		protected SimpleDateFormat initialValue()
		{
			return createFormat();
		}

		protected SimpleDateFormat createFormat()
		{
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};

	/**
	 * 判断字符串是否为空（null、""、"null" 或仅含空白字符）
	 *
	 * @param str
	 * @return
	 */
	public static boolean isBlank(String str)
	{

		// The literal text "null" also counts as blank, so a value that came through as the string
		// "null" is treated like a missing one.
		if ((str == null) || ("".equals(str)) || ("null".equals(str)))
		{
			return true;
		}

		for (int i = 0; i < str.length(); ++i)
		{
			char ch = str.charAt(i);
			// Only space, tab, CR and LF count as whitespace here; other characters such as a
			// full-width space make the string non-blank.
			if ((ch != ' ') && (ch != '\t') && (ch != '\r') && (ch != '\n'))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * 格式化当前时间
	 *
	 * @param pattern
	 * @return
	 */
	public static String formatNow(String pattern)
	{
		// A new formatter is built on each call, so any pattern is allowed; an invalid pattern
		// throws IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(new Date());

	}

	/**
	 * 格式化时间
	 *
	 * @param time
	 * @param pattern
	 * @return
	 */
	public static String formatTime(long time, String pattern)
	{
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * 拆分金额
	 *
	 * @param amount
	 * @return
	 */
	public static String[] splitAmount(double amount)
	{
		String[] amt = new String[2];
		// The integer part is cut toward zero, so 12.5 gives "12" and -0.5 gives "0".
		amt[0] = (int) amount + "";
		// 分离小数点后得位数 1位或者2位
		// Double.toString's digits in plain notation with at least one decimal, so 1.0E7 gives
		// "10000000.0" and not the mantissa "1.0E7".
		BigDecimal plain = BigDecimal.valueOf(amount);
		String demical = plain.setScale(Math.max(plain.scale(), 1)).toPlainString();
		// Counts the digits after the point, e.g. 12.5 gives 1 and 12.345 gives 3.
		int len = demical.length() - demical.indexOf(".") - 1;
		if (len > 1)
		{
			// Keeps the first two digits without rounding, so 12.349 gives "34".
			amt[1] = demical.substring(demical.indexOf(".") + 1, demical.indexOf(".") + 3);
		} else if (len == 1)
		{
			// One digit is padded, so 12.5 gives "50".
			amt[1] = demical.substring(demical.indexOf(".") + 1, demical.length()) + "0";
		} else
		{
			amt[1] = "00";
		}
		return amt;
	}

	/**
	 * 拆分金额
	 *
	 * @param amountStr
	 * @return
	 */
	public static String[] splitAmount(String amountStr)
	{
		// Throws NumberFormatException on text that is not a number, and NullPointerException on
		// null.
		Double amount = Double.parseDouble(amountStr);
		return splitAmount(amount);
	}

	/**
	 * 生成随机3DES密钥（奇校验），以十六进制字符串返回
	 */
	public static String generateKey() throws Exception
	{
		SecureRandom rnd = new SecureRandom();
		StringBuffer key = new StringBuffer();
		// 48 hex characters give 24 bytes, the size of a three-key 3DES key.
		for (int i = 0; i < 48; i++)
		{

			key.append("0123456789ABCDEF".charAt(rnd.nextInt(16)));
		}
		return HexUtils.bytesToHex(adjustParity(HexUtils.hexToBytes(key.toString()), 1));
	}

	/**
	 * 调整3DES密钥的奇偶校验位
	 * 
	 * @param data
	 *            需要调整的密钥数据
	 * @param[in] mode 校验结果模式 0 偶校验 1 奇校验
	 * @return 调整好的密钥数据
	 * @throws Exception 
	 */
	public static byte[] adjustParity(byte[] data, int mode) throws Exception {
		// Key data must be whole 8-byte blocks; null or a partial block throws.
		if (data == null || data.length % 8 != 0) {
			throw new Exception("数据错误!");
		}
		if (mode != 0 && mode != 1) {
			throw new Exception("参数错误!");
		}

		for (int i = 0; i < data.length; i++) { // 对每个字节进行调整
			// A negative byte widens to a 32-bit int with 24 extra leading ones, so the count of
			// ones for such a byte is off by 24. That is an even number, so the parity result is
			// unchanged.
			String t = Integer.toBinaryString(data[i]);
			char[] c = t.toCharArray();

			int count = 0; // 1的个数
			int s = 0;

			for (int j = 0; j < t.length(); j++) { // 遍历原始密钥的每一位,计算1的个数
				if (c[j] == '1') {
					count++;
				}
				if (j == c.length - 1) {
					s = c[j] == '1' ? 1 : 0;
				}
			}
			// If the byte already has the wrong parity, flip its lowest bit. For odd parity (mode
			// 1), 0x02 has one 1 and stays as it is, while 0x03 has two 1s and becomes 0x02.
			if (count % 2 != mode) { // 奇偶校验不符，则把最后一位取反
				if (s != 0) { // 如果最后一位是1，则目标应该是0，所以减一
					data[i]--;
				} else { // 如果最后一位是0，则目标应该是1，所以加一
					data[i]++;
				}
			}
		}
		return data;
	}

}
