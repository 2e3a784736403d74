// Stand-in for LitePal (an ORM that no registry here serves): the base of a stored model.
package org.litepal.crud;

public class LitePalSupport {
}
