/*
 * Base script object: a map of named properties plus a shared method table that subclasses may
 * replace. lookup resolves a name to a property or a bound builtin method, and callMethod runs
 * builtins by numeric id. toString and writeJson render the properties; writeJson produces JSON
 * and writes nested objects recursively into one builder. Property order in both outputs follows
 * HashMap iteration and is not fixed.
 */
package com.elderix.script;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ScriptObject
{
	final ScriptEngine engine;
	HashMap<String, ScriptValue>	properties;
	HashMap<String, ScriptFunction> methods;
	
	ScriptObject(ScriptEngine e)
	{
		this.engine = e;
		this.properties = new HashMap<String, ScriptValue>();
		this.methods = this.engine.objectMethods;
	}
	
	final void setProperty(String property, ScriptValue value)
	{
		this.properties.put(property, value);
	}
	
	ScriptValue lookup(String property) {
		// property?
		if(this.properties.get(property) != null)
		{
			return this.properties.get(property);
		}
		
		// builtin function?
		if(this.engine.objectMethods.get(property) != null)
		{
			// The object itself becomes the bound this of the returned method value.
			return new ScriptValue(
				this.engine,
				this.engine.objectMethods.get(property),
				new ScriptValue(this.engine, this)
			);
		}
		
		return null;
	}
	
	final int getMethodId(String method)
	throws EvalException
	{
		// Unknown names are rejected here, so callMethod's default case only sees names that are
		// in the table but have no case.
		if(this.methods.get(method) == null)
			throw new EvalException(this.engine, "The object has no method " + method + "()");
		else
			return this.methods.get(method).methodId;
	}

	ScriptValue callMethod(String method)
	throws EvalException, JSONException
	{
		final int methodId = this.getMethodId(method);
		switch(methodId)
		{
			case 0: // serializes the object as json
				return new ScriptValue(this.engine, this.writeJson(null).toString());
				
			default:
				throw new EvalException(this.engine, method + "() not yet implemented.");
		}
	}

	public String toString() {
		String outString = "{";
		boolean outFirst = true;
		
		for(String pName : this.properties.keySet())
		{
			if(!outFirst)
			{
				outString += ",";
			}
			outFirst = false;
			
			outString += pName + ":";

			final ScriptValue pValue = this.properties.get(pName);
			if(pValue.value instanceof StringBuilder)
			{
				// String values are wrapped in single quotes, giving for example {name:'x',n:3}.
				outString += "'" + pValue.toString() + "'";
			}
			else
			{
				outString += pValue.toString();
			}
		}
		
		return outString + "}";
	}
	
	/**
	 * Write object in the form of json.
	 * 
	 * @param out	place to put output json.
	 * 				if out is null, creates a string builder and write into
	 * 				 newly created string builder.
	 * 
	 * @return string builder that contains result
	 * @throws JSONException	if a string value cannot be escaped
	 */
	public StringBuilder writeJson(StringBuilder out)
	throws JSONException
	{
		if(out == null)
		{
			out = new StringBuilder();
		}
		
		out.append("{");
		
		boolean outFirst = true;
		JSONArray s = new JSONArray();
		
		for(String pName : this.properties.keySet())
		{
			if(!outFirst)
			{
				out.append(",");
			}
			
			out.append(JSONObject.quote(pName));
			out.append(":");
			
			final ScriptValue pValue = this.properties.get(pName);
			if(pValue != null &&
				pValue.value != null)
			{
				if(pValue.value instanceof StringBuilder)
				{
					// escape the string through a one-element json array
					s.put(0, pValue.toString());
					String z = s.toString();
					// For the value ab the array prints as ["ab"], and dropping the brackets
					// leaves the quoted, escaped "ab".
					out.append(z.substring(1, z.length() - 1));
				}
				else if(pValue.value instanceof ScriptObject)
				{
					((ScriptObject)pValue.value).writeJson(out);
				}
				else
				{
					out.append(pValue.toString());
				}
			}
			else
			{
				// Missing or null values are written as JSON null.
				out.append("null");
			}
			
			outFirst = false;
		}
		
		out.append("}");
		return out;
	}
}
