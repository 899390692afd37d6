package org.renvotro.demo;

/**
 * A made-up message bean without @MessageDriven, for the descriptor generator.
 */
public class DemoMessageBean {
}
