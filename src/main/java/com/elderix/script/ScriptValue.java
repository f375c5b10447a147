/*
 * Wraps one script value together with its engine. The value is held as a Double, Boolean,
 * StringBuilder for strings, ScriptArray, ScriptFunction, ScriptObject or null. A function
 * obtained as a method also carries, in boundThis, the receiver it was looked up on.
 */
package com.elderix.script;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

final class ScriptValue
{
    
    ScriptValue(ScriptEngine e)
    {
        this.engine = e;
        this.value = null;
    }
    
    ScriptValue(ScriptEngine e, double v)
    {
        this.engine = e;
        this.value = v;
    }
    
    ScriptValue(ScriptEngine e, String v)
    {
        this.engine = e;
        this.value = new StringBuilder(v);
    }
    
    ScriptValue(ScriptEngine e, boolean v)
    {
        this.engine = e;
        this.value = v;
    }
    
    ScriptValue(ScriptEngine e, ScriptArray v)
    {
        this.engine = e;
        this.value = v;
    }
    
    ScriptValue(ScriptEngine e, ScriptFunction v)
    {
        this.engine = e;
        this.value = v;
        
        // methods that doesn't have parent object
        this.boundThis = null;
    }
    
    ScriptValue(ScriptEngine e, ScriptFunction v, ScriptValue pv)
    {
        this.engine = e;
        this.value = v;
        
        // methods that has a parent object
        this.boundThis = pv;
    }
    
    ScriptValue(ScriptEngine e, ScriptObject v)
    {
        this.engine = e;
        this.value = v;
    }
    
    public final String toString()
    {
        if(this.value instanceof Double)
        {
            final double v = ((Double)this.value).doubleValue();
            // Whole numbers print without a fraction, so 3.0 gives 3; values beyond the long range
            // fail this test and go to the formatter.
            if(Math.abs(Math.round(v) - v) < 1e-16)
            {
                return Long.toString(Math.round(v));
            }
            
            final DecimalFormat df = new DecimalFormat("0",
                DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            
            // Avoids exponent notation and the rounding of short fractions, so 1e-7 prints as
            // 0.0000001, with English digits and decimal point.
            df.setMaximumFractionDigits(340);
            return df.format(v);
        }
        else if(this.value instanceof Boolean)
        {
            return Boolean.toString(((Boolean)this.value).booleanValue());
        }
        
        if(this.value != null)
        {
            return this.value.toString();
        }
        
        // A null value yields a null String, not the text null.
        return null;
    }

    final Object copyValue()
    {
        if(this.value instanceof Double)
        {
            return new Double(((Double)this.value).doubleValue());
        }
        else if(this.value instanceof StringBuilder)
        {
            // Strings are copied into a new builder, so changing the copy leaves the original
            // alone; arrays, objects and functions are returned as the same reference.
            return new StringBuilder(this.value.toString());
        }
        else if(this.value instanceof Boolean)
        {
            return new Boolean(((Boolean)this.value).booleanValue());
        }
        
        return this.value;
    }

    final ScriptEngine engine;
    Object value;
    ScriptValue boundThis;
}
