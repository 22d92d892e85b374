/*
 * Empty config type; the launch screen passes a new instance on each launch.
 */
package com.bravano.vvportal.model;

public class LaunchConfig {
}
