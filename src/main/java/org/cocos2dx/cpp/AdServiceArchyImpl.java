/*
 * Declares an empty public class with no members and no implemented interface.
 */
package org.cocos2dx.cpp;

public class AdServiceArchyImpl {
}
