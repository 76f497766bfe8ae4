package com.zalvono.moments;

@SuppressWarnings("unused")
public class DataBindingTriggerClass { // dummy class to trigger DataBinding codegen
}
