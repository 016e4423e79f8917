package com.robot.td.minirobot.base;

/**
 * Common type of the presenters. Each presenter keeps its own view references and releases them
 * itself.
 */
public class BasePresenter {
}
