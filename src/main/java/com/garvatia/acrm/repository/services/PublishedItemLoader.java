/*
 * Builds the menu tree XML of repository classes a user can see. It collects the classes of each
 * of the user's groups, de-duplicated by node ID. It then adds every ancestor node found by taking
 * two-character prefixes of each class ID. The combined list goes to DHXMenuUtil for conversion.
 * Any exception is printed and null is returned instead of XML.
 */
package com.garvatia.acrm.repository.services;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.menu.DHXMenuUtil;
import com.garvatia.acrm.commons.menu.MenuTreeLoader;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.repository.model.beans.RepositoryClassBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishedItemLoader extends MenuTreeLoader {

    @Override
    public String loadXMLTree(String userID) {
        try {

            IAccreditService accreditService = (IAccreditService) SpringContextUtil.getBean("accreditService");
            IRepositoryService repositoryService = (IRepositoryService) SpringContextUtil.getBean("repositoryService");
            ITreeService treeService = (ITreeService) SpringContextUtil.getBean("treeService");

            // get all classes which belongs to the user's groups.
            List<GroupBean> userGroups = accreditService.getUserGroups(userID);
            // Keyed by node ID, so a class shared by several of the user's groups is listed once.
            Map<String, RepositoryClassBean> classMap = new HashMap<String, RepositoryClassBean>();
            if (userGroups != null) {
                for (int iGroupIdx = 0; iGroupIdx < userGroups.size(); iGroupIdx++) {
                    GroupBean group = userGroups.get(iGroupIdx);

                    // The returned list is used without a null check; a null list throws, the
                    // exception is caught below, and the method returns null.
                    List<RepositoryClassBean> classList = repositoryService.getGroupClassList(group.getNodeID());
                    for (int iClsIdx = 0; iClsIdx < classList.size(); iClsIdx++) {
                        classMap.put(classList.get(iClsIdx).getNodeID(),classList.get(iClsIdx));
                    }
                }
            }
            // Copied into a new list so that ancestor nodes can be appended while the original
            // classes stay in classMap for membership checks.
            List nodeList = new ArrayList(classMap.values());

            // look up the ancestor nodes of every class, two id characters per level
            Map<String, RepositoryClassBean> mapNodeKeyByNodeID = new HashMap<String, RepositoryClassBean>();
            if (nodeList != null) {
                for (int i = 0 ; i < nodeList.size(); i++) {
                    RepositoryClassBean item = (RepositoryClassBean) nodeList.get(i);

                    String nodeID = item.getNodeID();
                    // Prefix lengths grow by two per level; for a node ID "010203" the prefixes
                    // looked up are "01", "0102" and "010203".
                    int nLevel = 1;
                    int nNodeLen = nLevel * 2;
                    // A node ID shorter than two characters throws StringIndexOutOfBoundsException
                    // here, and the method returns null.
                    String curNodeID = nodeID.substring(0, nNodeLen);
                    // loop all levels until this is the whole node id.
                    while (true) {
                        // The cache means an ancestor shared by several classes is fetched from
                        // the tree service only once.
                        if (mapNodeKeyByNodeID.get(curNodeID) == null) {
                            // remember the node of the current level by its id
                            RepositoryClassBean parentItem = (RepositoryClassBean) treeService.getNode(RepositoryClassBean.class, curNodeID);
                            // The cache is keyed by the returned node's ID; if getNode returns
                            // null, this line throws and the whole load ends with null.
                            mapNodeKeyByNodeID.put(parentItem.getNodeID(), parentItem);
                            // The last prefix equals the class's own ID, which is already in
                            // classMap, so this check adds only true ancestors and never a
                            // duplicate.
                            if (!classMap.containsKey(parentItem.getNodeID())) {
                                nodeList.add(parentItem);
                            }
                        }

                        nLevel ++;
                        nNodeLen = nLevel * 2;
                        // With an odd-length ID such as "01020", the loop stops after "0102", so
                        // the trailing character never forms its own level.
                        if (nNodeLen > nodeID.length()) {
                            break;
                        }
                        curNodeID = nodeID.substring(0, nLevel * 2);
                    }
                }

                // The list holds the classes in HashMap iteration order, followed by ancestors in
                // the order they were first found.
                String strXMLString = DHXMenuUtil.convertTreeListToXMLString(nodeList);
                return strXMLString;
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
