/*
 * Orders script values for sorting. When a script compare function was given, it is called inside
 * a temporary scope; otherwise the string forms of the raw values are compared.
 */
package com.elderix.script;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

final class  ScriptComparator implements Comparator
{
	final ScriptEngine engine;
	private ScriptFunction function;
	
	public ScriptComparator(ScriptEngine e, ScriptValue compareFunction)
	{
		this.engine = e;
		this.function = null;
		if(compareFunction != null)
		{
			this.function = (ScriptFunction)compareFunction.value;
		}
	}

	public int compare(Object a, Object b)
	{
		return this.compareValues((ScriptValue)a, (ScriptValue)b);
	}	
	
	private int compareValues(ScriptValue a, ScriptValue b)
	{
		if(this.function != null)
		{
			HashMap<String, ScriptValue> h = new HashMap<String, ScriptValue>();
			// The function's first two parameter names receive the pair, so it must declare at
			// least two parameters.
			h.put(this.function.params.get(0), a);
			h.put(this.function.params.get(1), b);
			
			LinkedList<HashMap<String, ScriptValue>> l = new LinkedList<HashMap<String, ScriptValue>>();
			l.addLast(h);
			
			boolean parentReturn = this.engine.inFunction;
			this.engine.inFunction = true;
			this.engine.scopeStack.addLast(l);
			this.engine.scopes = l;
			
			int i = 0;
			try
			{
				Object returnValue = this.function.invoke().value;
				
				double r = (Double)returnValue;
				if(r < 0)
				{
					i = -1;
				}
				else if(r != 0)
				{
					i = 1;
				}
			}
			catch(Exception e)
			{
				// a failing compare function counts as equal
			}
			
			// Runs after the try, so the caller's scope and inFunction flag are restored even when
			// the call throws an Exception.
			this.engine.scopeStack.removeLast();
			this.engine.scopes = this.engine.scopeStack.getLast();
			this.engine.inFunction = parentReturn;
			
			return i;
		}
		
		// Raw value strings are compared, so 10 and 9 become 10.0 and 9.0, and 10 sorts first.
		return a.value.toString().compareTo(b.value.toString());
	}
}
