/*
 * Declares an empty class with no fields or methods.
 */
package com.ralrarix.cus.task;

public class UserTask {

}
