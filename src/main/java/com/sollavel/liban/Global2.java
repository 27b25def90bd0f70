package com.sollavel.liban;

/**
 * Base of the app's holder of process-wide state (Global3).
 */
public class Global2
{
}///class end
