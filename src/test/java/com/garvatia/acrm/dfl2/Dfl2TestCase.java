package com.garvatia.acrm.dfl2;

import org.springframework.mock.web.MockHttpServletRequest;

import com.garvatia.acrm.AcrmTestCase;

/** Helpers of the dfl2 tests: each call is a new request in the logged-in session. */
public abstract class Dfl2TestCase extends AcrmTestCase {

	/** Starts a new request in the logged-in session (the administrator's, unless one is logged in). */
	@Override
	protected MockHttpServletRequest next(String... params) throws Exception {
		if (request.getSession().getAttribute("SESSION_AUTHOR_TOKEN") == null) {
			login("admin", "admin123");
		}
		return super.next(params);
	}

	/** The data type of the key field ID of the tables newTable defines. */
	protected String keyType = "text";

	/** Defines and enables a business table CODE with the key ID and the fields NAME (mandatory), AGE (number), LEVEL (own options A, B). */
	protected String newTable(String code) throws Exception {
		run("/dfl2/table/save.action", "operFlag", "add", "tableCode", code, "tableName", code, "tableType", "entity",
				"isEnabled", "0", "seqNum", "1", "seqType", "0", "pkFormat", "0");
		String tableID = value("SELECT ID FROM DFL2_TABLE WHERE TABLE_CODE=?", code);
		String[][] fields = { { "ID", keyType, "20", "1", "text", "text" }, { "NAME", "text", "50", "1", "text", "text" },
				{ "AGE", "number", "3", "0", "text", "number" }, { "LEVEL", "text", "2", "0", "select", "text" } };
		for (String[] f : fields) {
			run("/dfl2/field/save.action", "operFlag", "add", "tableID", tableID, "fieldCode", f[0], "fieldName", f[0],
					"dataType", f[1], "fieldLength", f[2], "isMandatory", f[3], "showType", f[4], "validateType", f[5],
					"isEnabled", "0", "isVirtual", "0", "decimalLength", "0", "seqNum", "1");
		}
		String levelID = value("SELECT ID FROM DFL2_TABLE_FIELD WHERE TABLE_ID=? AND FIELD_CODE='LEVEL'", Long.valueOf(tableID));
		for (String o : new String[] { "A", "B" }) {
			run("/dfl2/option/save.action", "operFlag", "add", "fieldID", levelID, "namespaceID", "0", "ownerType", "1",
					"parentID", "0", "optionID", "0" + (o.charAt(0) - 'A' + 1), "optionName", o, "isEnabled", "1", "seqNum", "1");
		}
		run("/dfl2/table/save.action", "operFlag", "modify", "tableID", tableID, "tableCode", code, "tableName", code,
				"tableType", "entity", "isEnabled", "0", "seqNum", "1", "seqType", "0", "pkFormat", "0", "pkFieldID",
				value("SELECT ID FROM DFL2_TABLE_FIELD WHERE TABLE_ID=? AND FIELD_CODE='ID'", Long.valueOf(tableID)));
		run("/dfl2/table/enable.action", "tableID", tableID);
		return tableID;
	}

	/** Adds a form group on the table: the program makes its five forms, their actions and a layout. */
	protected String newFormGroup(String tableID, String name) throws Exception {
		run("/dfl2/formGroup/save.action", "operFlag", "add", "groupName", name, "groupType", "form", "isEnabled", "1",
				"seqNum", "1", "tableID", tableID);
		return value("SELECT ID FROM DFL2_FORM_GROUP WHERE GROUP_NAME=?", name);
	}

	protected String form(String groupID, String formType) throws Exception {
		return value("SELECT ID FROM DFL2_FORM WHERE FORM_GROUP_ID=? AND FORM_TYPE=?", Long.valueOf(groupID), formType);
	}
}
