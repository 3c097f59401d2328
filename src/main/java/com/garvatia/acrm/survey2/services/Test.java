/*
 * Holds two standalone experiments with no callers in this file: main merges two string maps and
 * prints the result, and jiaMi masks a fixed string by a star pattern and prints it.
 */
package com.garvatia.acrm.survey2.services;

import com.garvatia.acrm.commons.util.Tools;

import java.util.HashMap;
import java.util.Map;

public class Test {

	public static void main(String[] args) {
		Map<String, String> map1 = new HashMap<String, String>();
		for(int i=0;i<5;i++){
			map1.put(String.valueOf(i),String.valueOf(i));
		}
		Map<String, String> map2 = new HashMap<String, String>();
		map2= new HashMap<String, String>();
		for(int i=1;i<10;i++){
			map2.put(String.valueOf(i),String.valueOf(i));
		}
		// putAll copies every entry of map2 over map1, so keys 0 to 9 result, and for shared keys
		// 1 to 4 the map2 value wins.
		map1.putAll(map2);
		System.out.println(map1);
	}
	public void jiaMi(){
		String value="411221199002092027";
		
		String showValue = value;
		// Pattern forms: "*" hides everything, "N*" keeps the first N characters, "N*M" also keeps
		// the last M, "*N*" keeps N from the middle, and "*N" keeps the last N; each hidden part
		// becomes six stars.
		String showFormat="*2*";
		// 检查脱敏配置格式
		if (!Tools.isBlank(showFormat)) {
			showFormat = showFormat.trim();
			int nPos = showFormat.indexOf("*");
			if ("*".equals(showFormat)) {
				showValue = "******";
			} else if (nPos > 0) { // *前面有数字
				// 显示前N位
				int showLen = Integer.valueOf(showFormat.substring(0, nPos));
				// A count not shorter than the value leaves it unmasked.
				if (showLen < value.length()) {
					String leftStr = "";
					String rigthStr = "";
					// 截取前面的内容
					leftStr = showValue.substring(0, showLen);
					if (nPos < (showFormat.length() - 1)) { // 后面有内容
						showLen = Integer.valueOf(showFormat.substring(nPos + 1, showFormat.length()));
						if (showLen < value.length()) {
							rigthStr = showValue.substring(showValue.length() - showLen, showValue.length());
						}
					}
					showValue = leftStr + "******" + rigthStr;
				}
			} else if (nPos == 0) { // *在开始位置
				// 判断*是否为结束位置
				if (showFormat.endsWith("*")) { // 两边都有*，表示显示中间指定位数的内容
					int showLen = Integer.valueOf(showFormat.substring((nPos + 1), showFormat.length() - 1));
					if (showLen < value.length()) {
						// Centres the kept part: with the 18-character value and "*2*", i =
						// (18-2)/2 = 8, so characters 8 and 9 are kept. For length 5 and N 4, i
						// would be 0 and is raised to 1 so the first character stays hidden.
						int i = (value.length() - showLen) / 2;
						if (i == 0) {
							i = 1;
						}
						showValue = "******"+ showValue.substring(i, showValue.length()).substring(0, showLen) + "******";
					}
				} else { // 表示*号后面是要显示字符位数
					int showLen = Integer.valueOf(showFormat.substring((nPos + 1), showFormat.length()));
					if (showLen < value.length()) {
						showValue = "******" + showValue.substring(showValue.length() - showLen, showValue.length());
					}
				}
			}
		}
		System.out.println(showValue);
	}
}
