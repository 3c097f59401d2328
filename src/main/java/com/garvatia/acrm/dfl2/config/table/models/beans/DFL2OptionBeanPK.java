/*
 * Holds the id, field ID and namespace ID that together identify an option; DFL2OptionBean
 * delegates its identity accessors to an instance and uses all three parts in the WHERE clauses of
 * its SQL.
 */
package com.garvatia.acrm.dfl2.config.table.models.beans;

import java.io.Serializable;
import java.util.Objects;

/**
 * Composite key of an option. It overrides equals and hashCode, so two keys with equal
 * values are the same in maps and sets.
 */
public class DFL2OptionBeanPK implements Serializable {
    private static final long serialVersionUID = -7846274921578337643L;

    private String id           = null;
    private Long fieldID        = null;
    private String namespaceID  = null;

    /**
     * Leaves all three parts null until the setters fill them.
     */
    public DFL2OptionBeanPK(){

    }

    public DFL2OptionBeanPK(String id,Long fieldID,String namespaceID){
        this.id = id;
        this.fieldID = fieldID;
        this.namespaceID = namespaceID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getFieldID() {
        return fieldID;
    }

    public void setFieldID(Long fieldID) {
        this.fieldID = fieldID;
    }

    public String getNamespaceID() {
        return namespaceID;
    }

    public void setNamespaceID(String namespaceID) {
        this.namespaceID = namespaceID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DFL2OptionBeanPK)) return false;
        DFL2OptionBeanPK other = (DFL2OptionBeanPK) o;
        return Objects.equals(id, other.id) && Objects.equals(fieldID, other.fieldID)
                && Objects.equals(namespaceID, other.namespaceID);
    }

    /**
     * The parts are mutable, so changing one after the key is placed in a hash-based map or set
     * changes its hash, and the entry can no longer be found with it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, fieldID, namespaceID);
    }
}
