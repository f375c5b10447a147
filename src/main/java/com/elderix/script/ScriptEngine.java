/*
 * Interprets scripts stored as JSON trees. The constructor fills the native method tables, sets up
 * the global scope list and calls load, which parses each named function into globals; invoke then
 * resets the call state, converts its JSON argument with toValue and hands it to call. call pushes
 * a fresh scope list on scopeStack, runs the function, and its finally restores the caller's
 * scopes; statements go through execute and expressions through eval, which recurse into each
 * other. scopes, scopeStack, inFunction and returning are shared by every call, so one engine runs
 * one evaluation at a time.
 */
package com.elderix.script;

import com.elderix.sdk.Logger;
import com.elderix.sdk.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs a network provider's script. A script is a JSON file:
 * <pre>
 * {"functions": {"name": {"params": ["p"], "body": statement}, ...}}
 * </pre>
 * Statements and expressions are objects keyed by "t":
 * <ul>
 * <li>statements: block{b:[...]}, let{n,e}, set{target,e}, expr{e}, if{c,then,else},
 * while{c,body}, for{n,in,body} (over an array), return{e}</li>
 * <li>expressions: num{v}, str{v}, bool{v}, null, json{v[,k]}, var{n}, get{o,p}, idx{o,i},
 * obj{v:{k:expr}}, arr{v:[expr]}, call{f,a:[...]}, fn{params,body}, bin{op,l,r} (+ - * / % ==
 * != &lt; &lt;= &gt; &gt;= && ||), not{e}, neg{e}, typeof{e}</li>
 * </ul>
 * A name that is neither a variable nor a script function is a native function of the host: it
 * is called with its one argument as JSON through the resolver, and gives back the "value" of
 * the answer. Arrays have size, slice, join, pop, push, reverse, shift, sort, unshift; objects
 * toJSON; strings length, indexOf, substring, split, toUpperCase, toLowerCase. A json literal
 * with a key "k" is shared between engines through SharedJsonCache (its cache key is kept in
 * the script map); scriptPath names a saved dump of that cache, restored when it is empty.
 */
public final class ScriptEngine {

    /** A saved SharedJsonCache dump to restore, or null. */
    public static String scriptPath = null;

    /**
     * Answers host function calls; while it is null every host call fails with an EvalException.
     */
    public JsonResolver resolver = null;

    /**
     * Native methods by name; each entry's methodId picks the branch that runs it, as
     * callStringMethod's switch does for strings.
     */
    final HashMap<String, ScriptFunction> objectMethods = new HashMap<String, ScriptFunction>();
    final HashMap<String, ScriptFunction> arrayMethods = new HashMap<String, ScriptFunction>();
    final HashMap<String, ScriptFunction> stringMethods = new HashMap<String, ScriptFunction>();
    /**
     * The block scopes of the running call, innermost last; its first map is the call's frame,
     * where a return statement leaves its value.
     */
    LinkedList<HashMap<String, ScriptValue>> scopes;
    /**
     * One scope list per active call with the global list at the bottom; call pushes and pops one
     * list each, and invoke can trim back to the bottom.
     */
    final LinkedList<LinkedList<HashMap<String, ScriptValue>>> scopeStack = new LinkedList<LinkedList<HashMap<String, ScriptValue>>>();
    /**
     * True while a call is running; call saves the caller's value and puts it back when it
     * returns.
     */
    boolean inFunction = false;

    private final String path;
    /**
     * Passed to SharedJsonCache.cacheObject for keyed json literals; a null map given to the
     * constructor becomes an empty object.
     */
    private final JSONObject scriptMap;
    /**
     * Script functions by name, and the only map of the bottom scope list; holder searches it
     * after the current call's scopes, so every function can reach every other, and load clears
     * and refills it.
     */
    private final HashMap<String, ScriptValue> globals = new HashMap<String, ScriptValue>();
    /**
     * Set by a return statement so enclosing blocks and loops stop; call clears it in its finally,
     * so the unwinding ends at the function boundary.
     */
    private boolean returning = false;

    /**
     * load runs last, after the method tables and global scope exist, so a missing or unparsable
     * script file makes the constructor throw JSONException.
     */
    public ScriptEngine(String path, JSONObject scriptMap) throws JSONException {
        this.path = path;
        this.scriptMap = scriptMap != null ? scriptMap : new JSONObject();
        method(objectMethods, "toJSON", 0);
        // arrayParams and arrayNames are parallel and the position becomes the methodId: "join" at
        // 2 gets the param "sep" and id 2, so both arrays must be reordered together.
        String[][] arrayParams = { {}, { "start", "end" }, { "sep" }, {}, { "item" }, {}, {}, { "compareFunction" }, { "item" } };
        String[] arrayNames = { "size", "slice", "join", "pop", "push", "reverse", "shift", "sort", "unshift" };
        for (int i = 0; i < arrayNames.length; i++) {
            method(arrayMethods, arrayNames[i], i, arrayParams[i]);
        }
        // Ids 0 to 5 match the cases of callStringMethod; toLowerCase, id 5, is reached through
        // its default branch.
        method(stringMethods, "length", 0);
        method(stringMethods, "indexOf", 1, "item");
        method(stringMethods, "substring", 2, "start", "end");
        method(stringMethods, "split", 3, "sep");
        method(stringMethods, "toUpperCase", 4);
        method(stringMethods, "toLowerCase", 5);
        // The bottom list holds only globals and stays in place, since call removes only the list
        // it added.
        LinkedList<HashMap<String, ScriptValue>> top = new LinkedList<HashMap<String, ScriptValue>>();
        top.add(globals);
        scopeStack.add(top);
        scopes = top;
        load();
    }

    /**
     * Builds a bodiless function whose params name the keys the handler reads from the call frame,
     * e.g. substring reads "start" and "end".
     */
    private void method(HashMap<String, ScriptFunction> table, String name, int id, String... params) {
        ScriptFunction f = new ScriptFunction(this, name, Arrays.asList(params), true, true, null);
        f.methodId = id;
        table.put(name, f);
    }

    /** Reads the script file again (and restores the shared cache if it was cleared). */
    public void reload() {
        // Failures are logged, not thrown. A missing or unparsable file fails before globals is
        // cleared, so the old functions stay; a bad definition fails after, leaving only the ones
        // read before it.
        try {
            load();
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    private void load() throws JSONException {
        String text = FileUtil.readFile(path);
        // A null text from readFile is treated as a missing file.
        if (text == null) {
            throw new JSONException("no script at " + path);
        }
        JSONObject script = new JSONObject(text);
        globals.clear();
        JSONObject functions = script.optJSONObject("functions");
        if (functions != null) {
            Iterator<String> it = functions.keys();
            while (it.hasNext()) {
                String name = it.next();
                JSONObject def = functions.getJSONObject(name);
                // Each global is a ScriptValue wrapping the parsed function, the same shape a fn
                // expression produces.
                globals.put(name, new ScriptValue(this, function(name, def)));
            }
        }
        SharedJsonCache cache = SharedJsonCache.getInstance();
        // The dump is restored only when scriptPath is set, the shared cache holds nothing and the
        // file exists, so a reload never overwrites entries already cached.
        if (scriptPath != null && cache.isEmpty() && FileUtil.exists(scriptPath)) {
            String dump = FileUtil.readFile(scriptPath);
            if (dump != null) {
                JSONObject saved = new JSONObject(dump);
                Iterator<String> keys = saved.keys();
                // Holds the cache's monitor for the whole insert rather than taking it per entry.
                synchronized (cache) {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Only entries whose values are JSON objects are restored; others are
                        // skipped.
                        if (saved.optJSONObject(key) != null) {
                            cache.put(key, saved.getJSONObject(key));
                        }
                    }
                }
            }
        }
    }

    /**
     * Serves named functions and fn expressions alike: missing params give an empty list and a
     * missing body gives a null one.
     */
    private ScriptFunction function(String name, JSONObject def) {
        List<String> params = new ArrayList<String>();
        JSONArray p = def.optJSONArray("params");
        for (int i = 0; p != null && i < p.length(); i++) {
            params.add(p.optString(i));
        }
        return new ScriptFunction(this, name, params, false, false, def.optJSONObject("body"));
    }

    /**
     * Calls a script function with params as its one argument. With resetScopes the call starts
     * from the global scope; with catchErrors a failure is logged instead of thrown.
     */
    public void invoke(String name, JSONObject params, boolean resetScopes, boolean catchErrors) {
        try {
            // Trims scopeStack to the global list and clears inFunction and returning, so the call
            // starts as if nothing were running.
            if (resetScopes) {
                while (scopeStack.size() > 1) {
                    scopeStack.removeLast();
                }
                scopes = scopeStack.getLast();
                inFunction = false;
                returning = false;
            }
            ScriptValue f = globals.get(name);
            // Only globals are searched, and a global holding a non-function value is rejected the
            // same as a missing name.
            if (f == null || !(f.value instanceof ScriptFunction)) {
                throw new EvalException(this, "no function " + name + "()");
            }
            List<ScriptValue> args = new ArrayList<ScriptValue>();
            // params becomes the single argument and so binds to the function's first parameter;
            // the call's result is dropped.
            args.add(toValue(params));
            call((ScriptFunction) f.value, null, args);
        } catch (Exception e) {
            // Without catchErrors every failure, including EvalException and JSONException, comes
            // back wrapped in a RuntimeException.
            if (!catchErrors) {
                throw new RuntimeException(e);
            }
            Logger.logError(e);
        }
    }

    final ScriptValue call(ScriptFunction fn, ScriptValue receiver, List<ScriptValue> args) throws EvalException, JSONException {
        HashMap<String, ScriptValue> frame = new HashMap<String, ScriptValue>();
        // Binds arguments to parameters by position: extra arguments are dropped, and a missing
        // one stays unbound and is read like any unbound name, through lookupVar.
        for (int i = 0; i < fn.params.size() && i < args.size(); i++) {
            frame.put(fn.params.get(i), args.get(i));
        }
        // A new scope list, not an extension of the caller's, so the callee sees only its own
        // frame and globals; a fn expression does not see the variables around where it was
        // written.
        LinkedList<HashMap<String, ScriptValue>> list = new LinkedList<HashMap<String, ScriptValue>>();
        list.addLast(frame);
        boolean parent = this.inFunction;
        this.inFunction = true;
        this.scopeStack.addLast(list);
        this.scopes = list;
        try {
            // A native function with a receiver, such as a bound string method, goes through
            // invokeOn and everything else through invoke; a null result becomes the script null.
            ScriptValue r = (fn.nativeFlag && receiver != null) ? fn.invokeOn(receiver) : fn.invoke();
            return r != null ? r : new ScriptValue(this);
        } finally {
            this.returning = false;
            this.scopeStack.removeLast();
            this.scopes = this.scopeStack.getLast();
            this.inFunction = parent;
        }
    }

    /** A host function: its argument goes to the resolver as JSON, its "value" comes back. */
    final ScriptValue callGlobalMethod(String name) throws EvalException, JSONException {
        if (resolver == null) {
            throw new EvalException(this, "no host for " + name + "()");
        }
        // The argument is read as "params" from the innermost scope, the frame call built for the
        // host function lookupVar creates with that one parameter; with no argument the resolver
        // gets an empty object.
        ScriptValue arg = scopes.getLast().get("params");
        Object json = arg == null ? new JSONObject() : toJson(arg);
        // A non-object argument is wrapped: foo(5) sends {"value":5} and foo([1]) sends
        // {"value":[1]}. A null answer, or one without "value", gives the script null.
        JSONObject response = resolver.resolve(name, json instanceof JSONObject ? (JSONObject) json : new JSONObject().put("value", json));
        return toValue(response == null ? null : response.opt("value"));
    }

    final ScriptValue callStringMethod(StringBuilder s, String name) throws EvalException {
        ScriptFunction f = stringMethods.get(name);
        if (f == null) {
            throw new EvalException(this, "strings have no method " + name + "()");
        }
        // Arguments come from the frame call just built, keyed by the parameter names given in the
        // constructor; numbers are truncated to int.
        HashMap<String, ScriptValue> args = scopes.getLast();
        String str = s.toString();
        switch (f.methodId) {
            case 0:
                return new ScriptValue(this, (double) str.length());
            case 1:
                // The item is turned into text with String.valueOf; an absent substring gives -1.
                return new ScriptValue(this, (double) str.indexOf(String.valueOf(args.get("item"))));
            case 2: {
                // start is required and end defaults to the length: on "hello", (1, 3) gives "el"
                // and (1) gives "ello"; anything outside 0 <= start <= end <= length throws.
                int start = (int) number(args.get("start"));
                int end = args.get("end") != null ? (int) number(args.get("end")) : str.length();
                if (start < 0 || end > str.length() || start > end) {
                    throw new EvalException(this, "substring() out of bounds");
                }
                return new ScriptValue(this, str.substring(start, end));
            }
            case 3: {
                ScriptArray parts = new ScriptArray(this);
                String sep = String.valueOf(args.get("sep"));
                int from = 0;
                int at;
                // Splits by hand and keeps empty pieces: "a,,b" on "," gives ["a", "", "b"], "a,"
                // gives ["a", ""], and an empty separator gives the whole string as one item.
                while (sep.length() > 0 && (at = str.indexOf(sep, from)) >= 0) {
                    parts.addItem(new ScriptValue(this, str.substring(from, at)));
                    from = at + sep.length();
                }
                parts.addItem(new ScriptValue(this, str.substring(from)));
                return new ScriptValue(this, parts);
            }
            case 4:
                // Locale.US keeps case mapping independent of the device's default locale.
                return new ScriptValue(this, str.toUpperCase(java.util.Locale.US));
            default:
                return new ScriptValue(this, str.toLowerCase(java.util.Locale.US));
        }
    }

    private double number(ScriptValue v) throws EvalException {
        // Only a Double passes; a numeric string or a boolean throws rather than being converted.
        if (v == null || !(v.value instanceof Double)) {
            throw new EvalException(this, "a number is needed");
        }
        return (Double) v.value;
    }

    /** Runs one statement. */
    final void execute(JSONObject stmt) throws EvalException, JSONException {
        // A null statement, such as a missing else, does nothing; while returning is set every
        // statement is skipped.
        if (stmt == null || returning) {
            return;
        }
        String t = stmt.getString("t");
        if (t.equals("block")) {
            JSONArray body = stmt.optJSONArray("b");
            // A block gets its own scope, removed in finally so an exception leaves the scope list
            // as it was.
            scopes.addLast(new HashMap<String, ScriptValue>());
            try {
                for (int i = 0; body != null && i < body.length() && !returning; i++) {
                    execute(body.getJSONObject(i));
                }
            } finally {
                scopes.removeLast();
            }
        } else if (t.equals("let")) {
            // let always writes the innermost scope, shadowing any outer name; without "e" the
            // variable is null.
            scopes.getLast().put(stmt.getString("n"), eval(stmt.optJSONObject("e")));
        } else if (t.equals("set")) {
            assign(stmt.getJSONObject("target"), eval(stmt.getJSONObject("e")));
        } else if (t.equals("expr")) {
            eval(stmt.getJSONObject("e"));
        } else if (t.equals("if")) {
            if (truthy(eval(stmt.getJSONObject("c")))) {
                execute(stmt.optJSONObject("then"));
            } else {
                execute(stmt.optJSONObject("else"));
            }
        } else if (t.equals("while")) {
            // Checks returning before each test so a return in the body ends the loop.
            while (!returning && truthy(eval(stmt.getJSONObject("c")))) {
                execute(stmt.getJSONObject("body"));
            }
        } else if (t.equals("for")) {
            ScriptValue list = eval(stmt.getJSONObject("in"));
            if (!(list.value instanceof ScriptArray)) {
                throw new EvalException(this, "for needs an array");
            }
            // Iterates a copy of the items, so push or shift in the body don't change what is
            // visited; each item gets a fresh scope holding only the loop name.
            for (ScriptValue item : new ArrayList<ScriptValue>(((ScriptArray) list.value).items)) {
                if (returning) {
                    break;
                }
                scopes.addLast(new HashMap<String, ScriptValue>());
                try {
                    scopes.getLast().put(stmt.getString("n"), item);
                    execute(stmt.getJSONObject("body"));
                } finally {
                    scopes.removeLast();
                }
            }
        } else if (t.equals("return")) {
            // The value goes into the first map of the current list, the call's frame, and
            // returning unwinds the blocks and loops above it.
            ScriptValue v = stmt.has("e") ? eval(stmt.getJSONObject("e")) : new ScriptValue(this);
            scopes.getFirst().put("return", v);
            returning = true;
        } else {
            throw new EvalException(this, "unknown statement " + t);
        }
    }

    /**
     * Searches the current call's scopes from innermost out, then globals, and returns null when
     * nothing binds the name; the caller's scopes are never searched.
     */
    private HashMap<String, ScriptValue> holder(String name) {
        for (int i = scopes.size() - 1; i >= 0; i--) {
            if (scopes.get(i).containsKey(name)) {
                return scopes.get(i);
            }
        }
        return globals.containsKey(name) ? globals : null;
    }

    private void assign(JSONObject target, ScriptValue value) throws EvalException, JSONException {
        String t = target.getString("t");
        if (t.equals("var")) {
            // Assigning to an unbound name creates it in the innermost scope, as let would.
            HashMap<String, ScriptValue> h = holder(target.getString("n"));
            (h != null ? h : scopes.getLast()).put(target.getString("n"), value);
        } else if (t.equals("get")) {
            ScriptValue o = eval(target.getJSONObject("o"));
            if (!(o.value instanceof ScriptObject)) {
                throw new EvalException(this, "cannot set a property of " + o);
            }
            ((ScriptObject) o.value).setProperty(target.getString("p"), value);
        } else if (t.equals("idx")) {
            ScriptValue o = eval(target.getJSONObject("o"));
            ScriptValue i = eval(target.getJSONObject("i"));
            // Writing past the end pads with nulls: on an empty array, a[2] = x gives [null, null,
            // x]. The index is truncated by intValue.
            if (o.value instanceof ScriptArray && i.value instanceof Double) {
                ArrayList<ScriptValue> items = ((ScriptArray) o.value).items;
                int index = ((Double) i.value).intValue();
                while (items.size() <= index) {
                    items.add(new ScriptValue(this));
                }
                items.set(index, value);
            } else if (o.value instanceof ScriptObject) {
                ((ScriptObject) o.value).setProperty(String.valueOf(i), value);
            } else {
                throw new EvalException(this, "cannot index " + o);
            }
        } else {
            throw new EvalException(this, "cannot assign to " + t);
        }
    }

    private ScriptValue lookupVar(String name) {
        // An unbound name is not an error: it becomes a host function whose one parameter is
        // "params", the key callGlobalMethod reads, so a misspelt variable reads as a function
        // value, which is truthy.
        HashMap<String, ScriptValue> h = holder(name);
        if (h != null) {
            return h.get(name);
        }
        List<String> params = new ArrayList<String>();
        params.add("params");
        return new ScriptValue(this, new ScriptFunction(this, name, params, true, true, null));
    }

    /** Evaluates one expression. */
    final ScriptValue eval(JSONObject e) throws EvalException, JSONException {
        // A missing expression evaluates to null.
        if (e == null) {
            return new ScriptValue(this);
        }
        String t = e.getString("t");
        switch (t) {
            case "num":
                return new ScriptValue(this, e.getDouble("v"));
            case "str":
                return new ScriptValue(this, e.getString("v"));
            case "bool":
                return new ScriptValue(this, e.getBoolean("v"));
            case "null":
                return new ScriptValue(this);
            case "json": {
                Object v = e.get("v");
                // A json object with a key goes through SharedJsonCache with that key and
                // scriptMap; toValue then builds new script objects from the result, so changes
                // the script makes stay out of the cached JSON.
                if (v instanceof JSONObject && e.has("k")) {
                    v = SharedJsonCache.getInstance().cacheObject((JSONObject) v, e.getString("k"), scriptMap);
                }
                return toValue(v);
            }
            case "var":
                return lookupVar(e.getString("n"));
            case "get": {
                ScriptValue o = eval(e.getJSONObject("o"));
                String p = e.getString("p");
                // On a string, length is read directly, a known method name gives that method
                // bound to the string for a later call, and any other name gives null.
                if (o.value instanceof StringBuilder) {
                    if (p.equals("length")) {
                        return new ScriptValue(this, (double) o.value.toString().length());
                    }
                    ScriptFunction f = stringMethods.get(p);
                    return f != null ? new ScriptValue(this, f, o) : new ScriptValue(this);
                }
                if (o.value instanceof ScriptObject) {
                    // A missing property reads as null; get throws only on values that are neither
                    // strings nor ScriptObjects.
                    ScriptValue v = ((ScriptObject) o.value).lookup(p);
                    return v != null ? v : new ScriptValue(this);
                }
                throw new EvalException(this, "cannot read " + p + " of " + o);
            }
            case "idx": {
                ScriptValue o = eval(e.getJSONObject("o"));
                ScriptValue i = eval(e.getJSONObject("i"));
                // The index is truncated and out-of-range reads give null: [1, 2][1.7] is 2 and
                // [1, 2][5] is null.
                if (o.value instanceof ScriptArray && i.value instanceof Double) {
                    ArrayList<ScriptValue> items = ((ScriptArray) o.value).items;
                    int index = ((Double) i.value).intValue();
                    return index >= 0 && index < items.size() ? items.get(index) : new ScriptValue(this);
                }
                if (o.value instanceof ScriptObject) {
                    // Object indexing reads the properties map directly with the index's string
                    // form, unlike get, which goes through lookup.
                    ScriptValue v = ((ScriptObject) o.value).properties.get(String.valueOf(i));
                    return v != null ? v : new ScriptValue(this);
                }
                throw new EvalException(this, "cannot index " + o);
            }
            case "obj": {
                ScriptObject o = new ScriptObject(this);
                JSONObject v = e.getJSONObject("v");
                Iterator<String> it = v.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    // Property expressions are evaluated in the order keys() returns them.
                    o.setProperty(k, eval(v.getJSONObject(k)));
                }
                return new ScriptValue(this, o);
            }
            case "arr": {
                ScriptArray a = new ScriptArray(this);
                JSONArray v = e.getJSONArray("v");
                for (int i = 0; i < v.length(); i++) {
                    a.addItem(eval(v.getJSONObject(i)));
                }
                return new ScriptValue(this, a);
            }
            case "fn":
                // A fn expression is parsed again at each evaluation, named "(anonymous)", and
                // captures no variables.
                return new ScriptValue(this, function("(anonymous)", e));
            case "call": {
                // The callee is evaluated before the arguments, which then go left to right;
                // boundThis passes along the receiver, as for a string method read with get.
                ScriptValue f = eval(e.getJSONObject("f"));
                if (!(f.value instanceof ScriptFunction)) {
                    throw new EvalException(this, "not a function: " + e.getJSONObject("f"));
                }
                List<ScriptValue> args = new ArrayList<ScriptValue>();
                JSONArray a = e.optJSONArray("a");
                for (int i = 0; a != null && i < a.length(); i++) {
                    args.add(eval(a.getJSONObject(i)));
                }
                return call((ScriptFunction) f.value, f.boundThis, args);
            }
            case "not":
                return new ScriptValue(this, !truthy(eval(e.getJSONObject("e"))));
            case "neg":
                // Negation accepts only numbers, through number().
                return new ScriptValue(this, -number(eval(e.getJSONObject("e"))));
            case "typeof":
                return new ScriptValue(this, typeOf(eval(e.getJSONObject("e"))));
            case "bin":
                return binary(e.getString("op"), e.getJSONObject("l"), e.getJSONObject("r"));
            default:
                throw new EvalException(this, "unknown expression " + t);
        }
    }

    private static String typeOf(ScriptValue v) {
        Object o = v.value;
        if (o == null) {
            return "null";
        }
        if (o instanceof Double) {
            return "number";
        }
        if (o instanceof StringBuilder) {
            return "string";
        }
        if (o instanceof Boolean) {
            return "boolean";
        }
        if (o instanceof ScriptFunction) {
            return "function";
        }
        return o instanceof ScriptArray ? "array" : "object";
    }

    private ScriptValue binary(String op, JSONObject left, JSONObject right) throws EvalException, JSONException {
        // && and || evaluate the right side only when needed and give back an operand, not a
        // boolean: 0 || "x" gives "x", and 0 && f() gives 0 without calling f.
        if (op.equals("&&")) {
            ScriptValue l = eval(left);
            return truthy(l) ? eval(right) : l;
        }
        if (op.equals("||")) {
            ScriptValue l = eval(left);
            return truthy(l) ? l : eval(right);
        }
        // Every other operator evaluates both sides, left first.
        ScriptValue l = eval(left);
        ScriptValue r = eval(right);
        switch (op) {
            case "+":
                // Two numbers add; anything else concatenates the string forms, so 1 + 2 is 3 but
                // 1 + "2" is a string.
                if (l.value instanceof Double && r.value instanceof Double) {
                    return new ScriptValue(this, (Double) l.value + (Double) r.value);
                }
                return new ScriptValue(this, String.valueOf(l) + String.valueOf(r));
            case "-":
                return new ScriptValue(this, number(l) - number(r));
            case "*":
                return new ScriptValue(this, number(l) * number(r));
            case "/":
                // Double arithmetic: dividing by zero gives an infinity or NaN instead of
                // throwing, and % takes the sign of the left side, so -7 % 3 is -1.
                return new ScriptValue(this, number(l) / number(r));
            case "%":
                return new ScriptValue(this, number(l) % number(r));
            case "==":
                return new ScriptValue(this, same(l, r));
            case "!=":
                return new ScriptValue(this, !same(l, r));
            case "<":
                return new ScriptValue(this, compare(l, r) < 0);
            case "<=":
                return new ScriptValue(this, compare(l, r) <= 0);
            case ">":
                return new ScriptValue(this, compare(l, r) > 0);
            case ">=":
                return new ScriptValue(this, compare(l, r) >= 0);
            default:
                throw new EvalException(this, "unknown operator " + op);
        }
    }

    private int compare(ScriptValue l, ScriptValue r) throws EvalException {
        // Only number with number or string with string can be ordered; strings compare by UTF-16
        // code units, so "Z" < "a".
        if (l.value instanceof Double && r.value instanceof Double) {
            return Double.compare((Double) l.value, (Double) r.value);
        }
        if (l.value instanceof StringBuilder && r.value instanceof StringBuilder) {
            return l.toString().compareTo(r.toString());
        }
        throw new EvalException(this, "cannot compare " + l + " and " + r);
    }

    private static boolean same(ScriptValue l, ScriptValue r) {
        // null equals only null and objects compare by identity. Values of different classes are
        // never equal, so 1 == "1" is false; otherwise the string forms are compared, which is how
        // two StringBuilder values with the same text match.
        if (l.value == null || r.value == null) {
            return l.value == r.value;
        }
        if (l.value instanceof ScriptObject || r.value instanceof ScriptObject) {
            return l.value == r.value;
        }
        if (l.value.getClass() != r.value.getClass()) {
            return false;
        }
        return l.toString().equals(r.toString());
    }

    private static boolean truthy(ScriptValue v) {
        Object o = v.value;
        // Falsy values are null, false, 0 and the empty string; NaN, the string "0", and every
        // object, array and function are truthy.
        if (o == null) {
            return false;
        }
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        if (o instanceof Double) {
            return (Double) o != 0d;
        }
        if (o instanceof StringBuilder) {
            return ((StringBuilder) o).length() > 0;
        }
        return true;
    }

    /** A JSON value as a script value. */
    final ScriptValue toValue(Object json) {
        // JSONObject.NULL and Java null both become the script null.
        if (json == null || json == JSONObject.NULL) {
            return new ScriptValue(this);
        }
        if (json instanceof JSONObject) {
            ScriptObject o = new ScriptObject(this);
            JSONObject j = (JSONObject) json;
            Iterator<String> it = j.keys();
            while (it.hasNext()) {
                String k = it.next();
                o.setProperty(k, toValue(j.opt(k)));
            }
            return new ScriptValue(this, o);
        }
        if (json instanceof JSONArray) {
            ScriptArray a = new ScriptArray(this);
            JSONArray j = (JSONArray) json;
            for (int i = 0; i < j.length(); i++) {
                a.addItem(toValue(j.opt(i)));
            }
            return new ScriptValue(this, a);
        }
        // Every JSON number becomes a double, so a long beyond 2^53 loses precision.
        if (json instanceof Number) {
            return new ScriptValue(this, ((Number) json).doubleValue());
        }
        if (json instanceof Boolean) {
            return new ScriptValue(this, ((Boolean) json).booleanValue());
        }
        // Anything else, including strings, is kept as its toString text.
        return new ScriptValue(this, json.toString());
    }

    /** A script value as a JSON value (whole numbers as longs). */
    final Object toJson(ScriptValue v) throws JSONException {
        Object o = v.value;
        if (o == null) {
            return JSONObject.NULL;
        }
        if (o instanceof ScriptArray) {
            // Arrays and objects are written with writeJson and parsed back into fresh JSON trees;
            // a function becomes its string form.
            return new JSONArray(((ScriptArray) o).writeJson(null).toString());
        }
        if (o instanceof ScriptFunction) {
            return o.toString();
        }
        if (o instanceof ScriptObject) {
            return new JSONObject(((ScriptObject) o).writeJson(null).toString());
        }
        if (o instanceof Double) {
            double d = (Double) o;
            // Whole finite numbers become longs: 3.0 gives 3 and 2.5 stays 2.5, while NaN and the
            // infinities stay doubles because they fail the rint or infinity test.
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (o instanceof Boolean) {
            return o;
        }
        return o.toString();
    }
}
