// Stand-in for the com.fo.export list item base class of the maker's framework, which no registry serves:
// a plain base with no members of its own (deliberately not Serializable).
package com.fo.export.model;

public class ModelItem {
}
