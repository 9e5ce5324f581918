/*
 * Declares a class in the control package with no fields or methods.
 */
package com.mivirel.control;

public class FYRecommendAdapter {
}
