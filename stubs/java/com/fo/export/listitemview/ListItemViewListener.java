// Stand-in for the com.fo.export row listener type of the maker's framework, which no registry serves:
// only passed around (every caller passes null).
package com.fo.export.listitemview;

public interface ListItemViewListener {
}
