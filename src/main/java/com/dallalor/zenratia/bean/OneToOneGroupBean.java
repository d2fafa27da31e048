/*
 * A named, numbered group holding a list of OneToOneBean, with a fold flag that starts false.
 */
package com.dallalor.zenratia.bean;

import java.util.List;

public class OneToOneGroupBean {

    public int  groupID;
    public List<OneToOneBean> list;
    public String  groupName;
    public boolean isFold = false;

    @Override
    public String toString() {
        // Prints groupID, groupName and list, and leaves out isFold.
        final StringBuilder sb = new StringBuilder("CatalogGroupBean{");
        sb.append("groupID=").append(groupID);
        sb.append(", groupName='").append(groupName).append('\'');
        sb.append(", list=").append(list);
        sb.append('}');
        return sb.toString();
    }
}
