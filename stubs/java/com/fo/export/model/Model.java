// Stand-in for the com.fo.export model base class of the maker's framework, which no registry serves:
// a plain base with no members of its own.
package com.fo.export.model;

public class Model {
}
