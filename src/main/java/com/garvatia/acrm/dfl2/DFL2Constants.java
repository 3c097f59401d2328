/*
 * Shared code values for the DFL2 configuration: record states, option ownership, table sequencing
 * and key formats, field data and display types, form kinds, item validation, access, sorting and
 * assignment, actions, layouts and condition joining. Most are strings compared against stored or
 * submitted values; only the key-format group and the two length bounds are ints. The same value
 * recurs across groups (for example "0", "text", "date", "datetime"), so a code only has meaning
 * inside its own group. OptionBeanLoader passes DFL_State_enabled so that only enabled options are
 * loaded.
 */
package com.garvatia.acrm.dfl2;

public interface DFL2Constants {
	
	/**
	 * Record state codes are numeric strings, not ints, so they must be compared with equals
	 * against the string value.
	 */
	public static final String DFL_State_disabled  = "0";
	public static final String DFL_State_enabled  = "1";
	public static final String DFL_State_dropped  = "2";
	
	/**
	 * The field ID and the default namespace ID are both "0", so the two can only be told apart by
	 * where they are used.
	 */
	public static final String DFL_OPTION_fieldID  = "0";
	public static final String DFL_OPTION_NAMESPACE_defaultID  = "0";
	/**
	 * Owner type "1" marks options owned by a field and "0" marks public ones; these are the
	 * reverse of the order in which they are declared.
	 */
	public static final String DFL_OPTION_OWNER_TYPE_field  = "1";
	public static final String DFL_OPTION_OWNER_TYPE_public  = "0";

	/**
	 * Sequence source codes, again kept as strings "0" and "1".
	 */
	public static final String TABLE_seqType_aCRM = "0";
    public static final String TABLE_seqType_database = "1";
    
    /**
     * Primary-key format codes are ints, unlike the string codes above, so they are compared with
     * == rather than equals.
     */
    public static final int TABLE_pkType_Normal = 0;
    public static final int TABLE_pkType_DateFormat = 1;
    public static final int TABLE_pkType_TreeFormat = 2;
    
    /**
     * Table kinds and relation kinds use readable words rather than digits.
     */
    public static final String TABLE_TYPE_entity = "entity";
    public static final String TABLE_TYPE_relation = "relation";
    
    public static final String TABLE_relationType_direct = "direct";
    public static final String TABLE_relationType_indirect = "indirect";
       
    /**
     * Field data types; "text" and "datetime" also appear as display types below, so a value alone
     * does not show which group it came from.
     */
    public static final String TABLE_FIELD_DATATYPE_TEXT = "text";
    public static final String TABLE_FIELD_DATATYPE_NUMBER = "number";
    public static final String TABLE_FIELD_DATATYPE_DATETIME = "datetime";
    
    /**
     * Bounds of 32 and 255 for a field's default length.
     */
    public static final int TABLE_FIELD_DEFAULT_LEN_MIN = 32;
    public static final int TABLE_FIELD_DEFAULT_LEN_MAX = 255;
    
    /**
     * Display widget codes for a field.
     */
    public static final String TABLE_FIELD_SHOWTYPE_TEXT = "text";
    public static final String TABLE_FIELD_SHOWTYPE_TEXTAREA = "textarea";
    public static final String TABLE_FIELD_SHOWTYPE_KINDEDITOR = "kindeditor";
    public static final String TABLE_FIELD_SHOWTYPE_DATE = "date";
    public static final String TABLE_FIELD_SHOWTYPE_DATETIME = "datetime";
    public static final String TABLE_FIELD_SHOWTYPE_SELECT = "select";
    public static final String TABLE_FIELD_SHOWTYPE_RADIO = "radio";
    public static final String TABLE_FIELD_SHOWTYPE_CHECKBOX	= "checkbox";
    public static final String TABLE_FIELD_SHOWTYPE_TREE = "tree";
    public static final String TABLE_FIELD_SHOWTYPE_FILE = "file";
    public static final String TABLE_FIELD_SHOWTYPE_URL = "url";
    
    public static final String FORM_GROUP_TYPE_bpm = "bpm";
    public static final String FORM_GROUP_TYPE_custom = "custom";
    
    /**
     * Form kinds, one per page purpose; their words match the action codes add, detail and modify
     * below.
     */
    public static final String FORM_TYPE_search = "search";
    public static final String FORM_TYPE_list = "list";
    public static final String FORM_TYPE_add = "add";
    public static final String FORM_TYPE_modify = "modify";
    public static final String FORM_TYPE_detail = "detail";
    
    public static final String FORM_ResolveType_form = "form";
    public static final String FORM_ResolveType_surveyWhole = "surveyWhole";
    public static final String FORM_ResolveType_surveyOneByOne = "surveyOneByOne";
    public static final String FORM_ResolveType_qa = "qa";

    /**
     * Validation rule codes; some values differ from their constant names (CreditCardNum is
     * "creditcard", CountryCode is "countryCode"), so matching must use the value.
     */
    public static final String FORM_ITEM_VALIDATE_TYPE_PHONE = "phone";
    public static final String FORM_ITEM_VALIDATE_TYPE_MOBILE = "mobile";
    public static final String FORM_ITEM_VALIDATE_TYPE_TELE = "tele";
    public static final String FORM_ITEM_VALIDATE_TYPE_POSTCODE = "postcode";
    public static final String FORM_ITEM_VALIDATE_TYPE_EMAIL = "email";
    public static final String FORM_ITEM_VALIDATE_TYPE_IDCARD = "idcard";
    public static final String FORM_ITEM_VALIDATE_TYPE_DATE = "date";
    public static final String FORM_ITEM_VALIDATE_TYPE_DATETIME = "datetime";
    public static final String FORM_ITEM_VALIDATE_TYPE_NUMBER = "number";
    public static final String FORM_ITEM_VALIDATE_TYPE_MONEY = "money";
    public static final String FORM_ITEM_VALIDATE_TYPE_CountryCode = "countryCode";
    public static final String FORM_ITEM_VALIDATE_TYPE_IP = "ip";
    public static final String FORM_ITEM_VALIDATE_TYPE_PROVINCE_CN = "provinceCN";
    public static final String FORM_ITEM_VALIDATE_TYPE_CITY_CN = "cityCN";
    public static final String FORM_ITEM_VALIDATE_TYPE_COUNTY_CN = "countyCN";
    public static final String FORM_ITEM_VALIDATE_TYPE_CreditCardNum = "creditcard";
    public static final String FORM_ITEM_VALIDATE_TYPE_RegularExpr = "regularExpr";
    
    /**
     * This group and the AccessType group below hold identical strings, so a value from either
     * matches constants in both.
     */
    public static final String FORM_ITEM_ACCESS_HIDDEN = "hidden";
    public static final String FORM_ITEM_ACCESS_READ = "read";
    public static final String FORM_ITEM_ACCESS_WRITE = "write";
    
    public static final String FORM_ITEM_AccessType_hidden = "hidden";
    public static final String FORM_ITEM_AccessType_read = "read";
    public static final String FORM_ITEM_AccessType_write = "write";
    
    public static final String FORM_ITEM_Type_single = "single";
    public static final String FORM_ITEM_Type_multi = "multi";
    
    public static final String FORM_ITEM_ExtMethod_Position_top = "top";
    public static final String FORM_ITEM_ExtMethod_Position_right = "right";
    public static final String FORM_ITEM_ExtMethod_Position_bottom = "bottom";
    
    /**
     * Single-letter prefix "F", kept as a string.
     */
    public static final String FORM_ITEM_VIEW_Prefix  = "F";
    
    public static final String FORM_ITEM_SortType_asc = "asc";
    public static final String FORM_ITEM_SortType_desc = "desc";
    
    /**
     * Assignment modes for an item value.
     */
    public static final String FORM_ITEM_ASSIGN_TYPE_auto = "auto";
    public static final String FORM_ITEM_ASSIGN_TYPE_manual	 = "manual";
    
    /**
     * Action type codes are "0" for standard and "1" for custom, as strings.
     */
    public static final String FORM_ACTION_Type_norm = "0";
    public static final String FORM_ACTION_Type_custom = "1";
    
    /**
     * Action codes reuse the words of the form kinds for add, detail and modify.
     */
    public static final String FORM_ACTION_Code_search = "search";
    public static final String FORM_ACTION_Code_export = "export";
    public static final String FORM_ACTION_Code_add = "add";
    public static final String FORM_ACTION_Code_detail = "detail";
    public static final String FORM_ACTION_Code_modify = "modify";
    public static final String FORM_ACTION_Code_delete = "delete";
    public static final String FORM_ACTION_Code_save = "save";
    public static final String FORM_ACTION_Code_return = "return";

    /**
     * How an action is rendered.
     */
    public static final String FORM_ACTION_ShowType_link = "link";
    public static final String FORM_ACTION_ShowType_button = "button";
    public static final String FORM_ACTION_ShowType_checkbox = "checkbox";
    public static final String FORM_ACTION_ShowType_radio = "radio";
    public static final String FORM_ACTION_ShowType_icon = "icon";

    public static final String FORM_ACTION_ShowPosition_default = "default";
    public static final String FORM_ACTION_ShowPosition_blank	 = "blank";
    
    /**
     * Layout kinds, coded "0" to "2" as strings.
     */
    public static final String LAYOUT_TYPE_OnePage = "0";
    public static final String LAYOUT_TYPE_TopBottom = "1";
    public static final String LAYOUT_TYPE_LeftRight = "2";
    
    public static final String LAYOUT_ContentType_form = "form";
    public static final String LAYOUT_ContentType_layout = "layout";
    public static final String LAYOUT_ContentType_customize = "customize";
    public static final String LAYOUT_ContentType_formAndCustomize = "formAndCustomize";
    
    /**
     * Join modes are upper case, unlike the lower-case codes elsewhere, so comparisons must keep
     * that case.
     */
    public static final String JOIN_MODE_and = "AND";
    public static final String JOIN_MODE_or = "OR";
}
