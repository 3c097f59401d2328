/*
 * Builds new beans from JDBC rows given as column-to-value maps. Both public toBean methods
 * introspect the class once with getPropertyMap and pass each row to the private toBean. That
 * method finds each column's property, tries treeNodeProperty for TreeNode beans, converts the
 * value with convert and calls the setter. Underscore-prefixed columns, null values and values
 * convert cannot handle leave the property at its default.
 */
package com.garvatia.acrm.commons.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.garvatia.acrm.commons.tree.model.TreeNode;

/**
 * 把JDBC查询结果(列名-值的Map)转换为实体Bean.
 * 
 * A column is matched to the bean property whose name equals the column name once
 * underscores are dropped and case is ignored: USER_ID fills userID, CREATE_TIME fills
 * createTime. Values are converted to the property's type; columns without a matching
 * writable property are skipped.
 */
public class DataMappingConvertUtils {

	/**
	 * A null list gives an empty list, not null; a null row inside the list ends in
	 * IllegalArgumentException from the private toBean.
	 */
	public static <T> List<T> toBean(List<? extends Map<String, ?>> recordList, Class<T> beanClass) {
		List<T> retList = new ArrayList<T>();
		if (recordList == null) {
			return retList;
		}
		Map<String, PropertyDescriptor> propMap = getPropertyMap(beanClass);
		for (Map<String, ?> record : recordList) {
			retList.add(toBean(record, beanClass, propMap));
		}
		return retList;
	}

	public static <T> T toBean(Map<String, ?> record, Class<T> beanClass) {
		if (record == null) {
			return null;
		}
		return toBean(record, beanClass, getPropertyMap(beanClass));
	}

	private static <T> T toBean(Map<String, ?> record, Class<T> beanClass,
			Map<String, PropertyDescriptor> propMap) {
		try {
			T bean = beanClass.newInstance();
			for (Map.Entry<String, ?> entry : record.entrySet()) {
				// Columns named _X (a process's own form fields, _FORM_<code>) are read by the DAO itself
				if (entry.getKey().startsWith("_")) {
					continue;
				}
				// Example: column CREATE_TIME normalizes to CREATETIME, the same key normalize
				// gives the property createTime.
				PropertyDescriptor prop = propMap.get(normalize(entry.getKey()));
				if (prop == null && bean instanceof TreeNode) {
					prop = propMap.get(treeNodeProperty(record, entry.getKey()));
				}
				if (prop == null || entry.getValue() == null) {
					continue;
				}
				Object value = convert(entry.getValue(), prop.getPropertyType());
				if (value != null) {
					prop.getWriteMethod().invoke(bean, value);
				}
			}
			return bean;
		} catch (Exception ex) {
			throw new IllegalArgumentException("cannot map record to " + beanClass.getName(), ex);
		}
	}

	/**
	 * A tree bean's own columns, <prefix>_ID, _NAME, _ORDER and _CODE beside a <prefix>_NAME
	 * (GROUP_ID, FUNC_NAME ...), fill nodeID, nodeName, nodeOrder and nodeCode.
	 */
	private static String treeNodeProperty(Map<String, ?> record, String column) {
		// Example: column GROUP_ID in a row that also has GROUP_NAME gives NODEID, the normalized
		// key of nodeID; a column with no underscore, or only a leading one, gives null.
		int pos = column.lastIndexOf('_');
		if (pos <= 0 || !record.containsKey(column.substring(0, pos) + "_NAME")) {
			return null;
		}
		return "NODE" + column.substring(pos + 1).toUpperCase();
	}

	/**
	 * Property names pass through the same function, so two properties differing only by case or
	 * underscores share a key and the later one overwrites the earlier.
	 */
	private static String normalize(String name) {
		return name.replace("_", "").toUpperCase();
	}

	private static Map<String, PropertyDescriptor> getPropertyMap(Class<?> beanClass) {
		Map<String, PropertyDescriptor> propMap = new HashMap<String, PropertyDescriptor>();
		BeanInfo beanInfo;
		try {
			beanInfo = Introspector.getBeanInfo(beanClass);
		} catch (java.beans.IntrospectionException ex) {
			throw new IllegalArgumentException(beanClass.getName(), ex);
		}
		for (PropertyDescriptor prop : beanInfo.getPropertyDescriptors()) {
			Method writeMethod = prop.getWriteMethod();
			if (writeMethod != null) {
				propMap.put(normalize(prop.getName()), prop);
			}
		}
		return propMap;
	}

	/**
	 * 把列值转换为属性类型; 无法转换的类型返回null(不赋值)
	 */
	private static Object convert(Object value, Class<?> type) {
		if (type.isInstance(value)) {
			return value;
		}
		if (type == String.class) {
			if (value instanceof java.util.Date) {
				return DateTimeUtil.convertDateToStr((java.util.Date) value);
			}
			return value.toString();
		}
		// A Date reaching here is not an instance of the target type; Timestamp and java.sql.Date
		// targets get a new object with the same milliseconds, and any other type gets null.
		if (value instanceof java.util.Date) {
			long time = ((java.util.Date) value).getTime();
			if (type == java.util.Date.class) {
				return new java.util.Date(time);
			} else if (type == java.sql.Timestamp.class) {
				return new java.sql.Timestamp(time);
			} else if (type == java.sql.Date.class) {
				return new java.sql.Date(time);
			}
			return null;
		}
		String str = value.toString().trim();
		// Text for a date property is parsed with DateTimeUtil's format list, then the recursive
		// call builds the wanted Date subtype; unparseable text leaves the property unset.
		if (java.util.Date.class.isAssignableFrom(type)) {
			java.util.Date date = DateTimeUtil.convertStrToDate(str);
			return date == null ? null : convert(date, type);
		}
		if (type == Boolean.class || type == boolean.class) {
			// Only "1" and "true" in any case give true; every other text, empty included, gives
			// false.
			return Boolean.valueOf("1".equals(str) || "true".equalsIgnoreCase(str));
		}
		if (type == Character.class || type == char.class) {
			return str.length() > 0 ? Character.valueOf(str.charAt(0)) : null;
		}
		// Empty text leaves numeric properties unset instead of failing in new BigDecimal.
		if (str.length() == 0) {
			return null;
		}
		// Narrowing follows BigDecimal: the fraction is dropped and only the low-order bits are
		// kept, so 12.9 into an int gives 12 and 3000000000 gives -1294967296.
		BigDecimal number = (value instanceof Number) ? new BigDecimal(value.toString()) : new BigDecimal(str);
		if (type == Long.class || type == long.class) {
			return Long.valueOf(number.longValue());
		} else if (type == Integer.class || type == int.class) {
			return Integer.valueOf(number.intValue());
		} else if (type == Short.class || type == short.class) {
			return Short.valueOf(number.shortValue());
		} else if (type == Byte.class || type == byte.class) {
			return Byte.valueOf(number.byteValue());
		} else if (type == Double.class || type == double.class) {
			return Double.valueOf(number.doubleValue());
		} else if (type == Float.class || type == float.class) {
			return Float.valueOf(number.floatValue());
		} else if (type == BigDecimal.class) {
			return number;
		} else if (type == java.math.BigInteger.class) {
			return number.toBigInteger();
		}
		return null;
	}
}
