package com.zentetec.manager.policy.Activity;

/**
 * Shows the screen's name, its label in the manifest.
 */
public class Group extends MyTask {
}
