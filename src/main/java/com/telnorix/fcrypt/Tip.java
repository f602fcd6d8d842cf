/*
 * Holds one tip text, stored trimmed, and converts it to and from an XML attribute tree: toXml
 * nests the text under a Tip element, and newTip reads it back. Equality, hashing and clone all
 * depend only on the description, and toString renders the XML form.
 */
package com.telnorix.fcrypt;

import com.telnorix.xml.XmlMetaData;

/**
 * Tip holds a single tip description.
 */
public class Tip implements java.lang.Cloneable {
  /**
   * Shared by toXml and newTip; renaming either tag stops stored tips from being read back.
   */
  public final static String TAG_TIP_ENTRY = "Tip";

  public final static String TAG_DESC = "Description";

  private String description;

  public Tip(String description) {
    setDescription(description);
  }

  /**
   * Compares trimmed descriptions case-sensitively; the description is never null once
   * constructed.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof Tip)) {
      return false;
    }
    Tip tip = (Tip) obj;
    return this.description.equals(tip.description);
  }

  public int hashCode() {
    return description.hashCode();
  }

  /**
   * For example, new Tip("  Save often ") yields a Tip element holding a Description of "Save
   * often".
   */
  public XmlMetaData.Attribute toXml() {
    XmlMetaData.Attribute entryAttr = new XmlMetaData.Attribute(
        TAG_TIP_ENTRY, "");
    entryAttr.addAttribute(new XmlMetaData.Attribute(TAG_DESC, description));
    return entryAttr;
  }

  /**
   * Errors from getString are swallowed, leaving desc null, so the constructor then throws
   * IllegalArgumentException. Checked exceptions are wrapped in IllegalArgumentException as well.
   */
  public static Tip newTip(XmlMetaData.Attribute attr) {
    if (attr == null) {
      throw new IllegalArgumentException("null attribute");
    }
    try {
      String desc = null;
      try {
        desc = attr.getString(TAG_DESC);
      } catch (Throwable ex) {/* ignore */
      }
      return new Tip(desc);
    } catch (RuntimeException e) {
      throw e;
    } catch (Throwable e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public String toString() {
    return toXml().toString(2);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String desc) {
    if (desc == null) {
      throw new IllegalArgumentException("description is not specified");
    }
    // Trims surrounding whitespace, so "  a " and "a" make equal tips.
    this.description = desc == null ? "" : desc.trim();
  }

  // ==========================================================
  // Overridden methods from java.lang.Object
  // ==========================================================
  public Object clone() {
    try {
      // shallow copy of all fields
      Tip copy = (Tip) super.clone();
      // Gives the copy its own String instance.
      copy.description = description == null ? "" : new String(description);
      return copy;
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException("Unexpected CloneNotSupportedException: "
          + ex);
    }
  }
}
