/*
 * Declares an empty public class whose only member is Java's implicit no-argument constructor.
 */
package com.dallalor.zenratia.ui.home;

public class GroupFourBean {
}
