/*
 * Sorts SearchFriendItems by their sort letters: equal letters tie, "#" goes after every other
 * letter, and the rest compare as plain strings.
 */
package com.calterio.wengweng.widget.sortListView;

import com.calterio.wengweng.model.setting.SearchFriendListModel;
import com.fo.export.model.ModelItem;

import java.util.Comparator;

/**
 * Orders friends by their sort letter, A to Z, with "#" (names not starting with a letter) last.
 */
public class PinyinComparator implements Comparator<ModelItem> {

    @Override
    public int compare(ModelItem lhs, ModelItem rhs) {
        // Both casts assume every item is a SearchFriendItem; any other ModelItem throws
        // ClassCastException.
        String l = ((SearchFriendListModel.SearchFriendItem) lhs).getSortLetters();
        String r = ((SearchFriendListModel.SearchFriendItem) rhs).getSortLetters();
        if (l.equals(r)) {
            return 0;
        } else if (l.equals("#")) {
            return 1;
        } else if (r.equals("#")) {
            return -1;
        }
        return l.compareTo(r);
    }
}
