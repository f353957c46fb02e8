/*
 * Declares an empty class with no fields or methods.
 */
package com.misavo.beans;

public class TimelineCommentBean {
}
