/*
 * Empty error type; the launch screen passes null in its place.
 */
package com.bravano.vvportal.model;

public class ErrorInfo {
}
