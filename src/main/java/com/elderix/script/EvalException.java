/*
 * Checked script evaluation error carrying its message and originating engine.
 */
package com.elderix.script;

class EvalException
		extends Exception
{
	final ScriptEngine engine;
	
	EvalException(ScriptEngine e, String message)
	{
		super(message);
		this.engine = e;
	}
}
