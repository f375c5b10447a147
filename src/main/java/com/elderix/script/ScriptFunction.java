/*
 * Represents a callable value: either a script function whose JSON body the engine executes, or a
 * native function dispatched by name to engine or object code. invokeOn handles native methods
 * called on a receiver, while invoke handles standalone calls.
 */
package com.elderix.script;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class ScriptFunction
extends ScriptObject
{
	final ScriptEngine engine3;
	
	String name;
	List<String> params;
	
	// native
	boolean nativeFlag = false;
	boolean nativeReturn = false;
	/**
	 * Numeric id that getMethodId returns for this name, selecting a case in callMethod.
	 */
	int methodId;
	
	JSONObject body;
	
	ScriptFunction(ScriptEngine e,
		String name,
		List<String> params,
		boolean nativeFlag, boolean nativeReturn, JSONObject body)
	{
		super(e);
		this.engine3 = e;
		this.name = name;
		this.params = params;
		
		// native
		this.nativeFlag = nativeFlag;
		this.nativeReturn = nativeReturn;
		
		// body
		this.body = body;
	}
	
	final ScriptValue invokeOn(ScriptValue returnValue)
	throws EvalException, JSONException
	{
		if(this.nativeFlag) {
			if(returnValue.value instanceof StringBuilder)
			{
				return this.engine3.callStringMethod((StringBuilder)returnValue.value, this.name);
			}
			else if(returnValue.value instanceof ScriptObject)
			{
				return ((ScriptObject)returnValue.value).callMethod(this.name);
			}
			
			throw new EvalException(engine3, "Not yet implemented.");
		} else {
			throw new EvalException(engine3, "apply(self) should always be native.");
		}
	}
	
	final ScriptValue invoke()
	throws EvalException, JSONException
	{
		if(!this.nativeFlag) {
			this.engine3.execute(this.body);
			// Reads the return value from the first map of the current scopes, which the caller
			// must have set up before invoking.
			return this.engine3.scopes.getFirst().get("return");
		} else {
			return this.engine3.callGlobalMethod(this.name);
		}
	}
	
	@Override
	public final String toString()
	{
		return "function";
	}
}
