/*
 * Implements the script array type: an ordered list of values plus the array method table.
 * Property lookup returns array methods bound to the array, and callMethod runs them by numeric
 * id. Method arguments are read by parameter name from the engine's innermost scope map, so that
 * map must be filled before callMethod is invoked. Elements are held as shared references, not
 * copies, and slice results share them too.
 */
package com.elderix.script;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

final class ScriptArray
extends ScriptObject
{
	ArrayList<ScriptValue>	items;
	
	final ScriptEngine engine2;
	
	ScriptArray(ScriptEngine e)
	{
		super(e);
		this.engine2 = e;
		this.items = new ArrayList<ScriptValue>();
		// Replacing the table inherited from ScriptObject makes getMethodId, and so callMethod,
		// resolve names against the array methods only.
		this.methods = this.engine2.arrayMethods;
	}
	
	@Override
	public final String toString()
	{
		// Items are separated by commas with no quoting, so the string elements a and b print as
		// [a,b].
		String outString = "[";
		boolean first = true;
		for(ScriptValue e : this.items)
		{
			if(!first)
			{
				outString += ",";
			}
			
			first = false;
			outString += e.toString();
		}
		
		return outString + "]";
	}

	@Override
	public final StringBuilder writeJson(StringBuilder outJson)
	throws JSONException
	{
		if(outJson == null)
		{
			outJson = new StringBuilder();
		}
		
		outJson.append("[");
		
		boolean first = true;
		for(ScriptValue e : this.items)
		{
			if(!first)
			{
				outJson.append(",");
			}
			
			first = false;
			// String items are written as quoted, escaped JSON strings. Nested objects write
			// into the same builder.
			if(e.value instanceof StringBuilder)
			{
				outJson.append(JSONObject.quote(e.toString()));
				continue;
			}
			else if(e.value instanceof ScriptObject)
			{
				((ScriptObject)e.value).writeJson(outJson);
				continue;
			}
			
			// Numbers and booleans print through ScriptValue.toString. An item with a null value
			// yields a null String, which StringBuilder appends as null, so the output stays valid
			// JSON.
			outJson.append(e.toString());
		}
		
		outJson.append("]");
		return outJson;
	}

	final void addItem(ScriptValue item)
	{
		this.items.add(item);
	}
	
	@Override
	final ScriptValue lookup(String property)
	{
		// property?
		if(this.properties.get(property) != null)
		{
			return this.properties.get(property);
		}
		
		// Array methods are wrapped with this array as the bound this, so a later call knows which
		// array to act on; unmatched names fall back to the object lookup.
		if(this.engine2.arrayMethods.get(property) != null)
		{
			return new ScriptValue(
				this.engine2,
				this.engine2.arrayMethods.get(property),
				new ScriptValue(this.engine2, this));
		}
		
		return super.lookup(property);
	}
	
	@Override
	final ScriptValue callMethod(String method)
	throws EvalException
	{
		final int methodId = this.getMethodId(method);
		switch(methodId)
		{
		case 0: // size
		{
			// Sizes are returned as doubles because script numbers are held as Double.
			return new ScriptValue(this.engine2, (double)this.items.size());
		}
			
		case 2: // join
		{
			final ScriptValue separatorParam = this.engine2.scopes.getLast().get("sep");
			// The sep argument is required; a missing or non-string value aborts the call.
			if(separatorParam == null || !(separatorParam.value instanceof StringBuilder))
			{
				throw new EvalException(this.engine2,
					"separator must be a string");
			}
			
			final String sep = separatorParam.toString();
			String outString = "";
			boolean first = true;
			for(ScriptValue e : this.items)
			{
				if(!first)
				{
					outString += sep;
				}
				
				// Each item goes through ScriptValue.toString, so with sep set to - the items 1
				// and 2.5 join to 1-2.5.
				outString += e.toString();
				first = false;
			}
			return new ScriptValue(this.engine2, outString);
		}
			
		case 3: // pop
		{
			if(this.items.size() <= 0)
			{
				// Removing from an empty array gives null rather than an error.
				return null;
			}
			else
			{
				int i = this.items.size() - 1;
				ScriptValue return2 = this.items.remove(i);
				return return2;
			}
		}
			
		case 4: // push
		{
			final ScriptValue item = this.engine2.scopes.getLast().get("item");
			this.items.add(item);
			// Returns the new length, so pushing onto a two-item array yields 3.
			return new ScriptValue(this.engine2, (double)this.items.size());
		}

		case 5: // reverse
		{
			// Swaps mirrored pairs up to the midpoint; with five items it swaps positions 0 and 4,
			// then 1 and 3, and leaves 2 in place.
			for(int i = 0; i < (this.items.size() / 2); ++i)
			{
				final ScriptValue temp = this.items.get(i);
				this.items.set(i, items.get(this.items.size() - 1 - i));
				this.items.set(this.items.size() - 1 - i, temp);
			}
			
			// Reverses in place and returns this same array, not a copy.
			return new ScriptValue(this.engine2, this);
		}
			
		case 6: // shift
		{
			if(this.items.size() <= 0)
			{
				return null;
			}
			else
			{
				int i = 0;
				ScriptValue return2 = this.items.remove(i);
				return return2;
			}
		}
			
		case 8: // unshift
		{
			final ScriptValue item = this.engine2.scopes.getLast().get("item");
			// Inserting at index 0 shifts every existing item up by one.
			this.items.add(0, item);
			return new ScriptValue(this.engine2, (double)this.items.size());
		}
			
		case 1: // slice
		{
			// start
			final ScriptValue sv1 = this.engine2.scopes.getLast().get("start");
			if(!(sv1.value instanceof Double))
			{
				throw new EvalException(this.engine2, "start of slice() must be a number");
			}
			
			final int begin = ((Double)sv1.value).intValue();
			// begin must be an existing index, so slicing an empty array always throws.
			if(begin < 0 || begin >= this.items.size())
			{
				throw new EvalException(this.engine2, "begin out of bound.");
			}
			
			int end = this.items.size();
			final ScriptValue sv2 = this.engine2.scopes.getLast().get("end");
			if(sv2 != null)
			{
				if(!(sv2.value instanceof Double))
				{
					throw new EvalException(this.engine2, "end of slice() must be a number");
				}
				
				// Fractional bounds are truncated toward zero by intValue, so 2.9 becomes 2.
				end = ((Double)sv2.value).intValue();
				if(end < 0 || end > this.items.size())
				{
					throw new EvalException(this.engine2, "end out of bound.");
				}
			}
			
			final ScriptArray newArray = new ScriptArray(this.engine2);
			
			// With items a, b, c, d, start 1 and end 3 copy b and c; an end at or below begin
			// gives an empty array.
			for(int i = begin; i < end; ++i)
			{
				newArray.addItem(this.items.get(i));
			}
			
			return new ScriptValue(this.engine2, newArray);
		}
			
		case 7: // sort
		{
			final ScriptValue compareFunction = this.engine2.scopes.getLast().get("compareFunction");
			// Without a compareFunction argument the comparator falls back to string order; the
			// sort is in place and stable.
			Collections.sort(this.items, new ScriptComparator(this.engine2, compareFunction));
			return new ScriptValue(this.engine2, this);
		}
			
		default:
			// Reached for names present in the array method table whose id has no case above,
			// since getMethodId already rejects unknown names.
			throw new EvalException(this.engine2, method + "() not yet implemented.");
		}
	}
}
