package com.talnoza.mobile.base;

/**
 * Callback passed along with a routed task. The receiver of the task decides what to call back.
 */
public interface ICallback {
}
