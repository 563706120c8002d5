/*
 * Keyword registry for script syntax, built as one shared instance. The static block adds one
 * Regex per keyword. scriptTags pairs a pattern for an opening script tag, including any
 * attributes, with one for the closing tag.
 */
package unnamed;

import kotlin.text.Regex;

public final class ScriptSyntax extends KeywordRegistry {
	
	public ScriptSyntax() {
		super(true);
	}
	
	/**
	 * Instance getter for a static field, so every instance returns the same pair.
	 */
	public final EndpointPair getScriptTags() {
		return scriptTags;
	}
	
	/**
	 * Must stay declared before the static block that fills it. Static initializers run in textual
	 * order, and that block calls methods on this instance.
	 */
	public static final ScriptSyntax instance = new ScriptSyntax();
	
	/**
	 * The opening pattern uses the lazy [\s\S]*? so it stops at the first '>' even across line
	 * breaks, letting attributes sit inside the tag. The closing pattern matches the literal end
	 * tag.
	 */
	public static final EndpointPair scriptTags = new EndpointPair(
			RegexFactory.asPattern("<script[\\s\\S]*?>"),
			RegexFactory.asPattern("</script>"));
	
	// Registers the script keywords on the shared instance.
	static {
		// Each keyword becomes a separate Regex of the bare word, added in alphabetical order from
		// abstract to yield. The patterns contain no anchors or word-boundary tokens themselves.
		instance.addPattern(new Regex("abstract"));
		instance.addPattern(new Regex("arguments"));
		instance.addPattern(new Regex("await"));
		instance.addPattern(new Regex("boolean"));
		instance.addPattern(new Regex("break"));
		instance.addPattern(new Regex("byte"));
		instance.addPattern(new Regex("case"));
		instance.addPattern(new Regex("catch"));
		instance.addPattern(new Regex("char"));
		instance.addPattern(new Regex("class"));
		instance.addPattern(new Regex("const"));
		instance.addPattern(new Regex("continue"));
		instance.addPattern(new Regex("debugger"));
		instance.addPattern(new Regex("default"));
		instance.addPattern(new Regex("delete"));
		instance.addPattern(new Regex("do"));
		instance.addPattern(new Regex("double"));
		instance.addPattern(new Regex("else"));
		instance.addPattern(new Regex("enum"));
		instance.addPattern(new Regex("eval"));
		instance.addPattern(new Regex("export"));
		instance.addPattern(new Regex("extends"));
		instance.addPattern(new Regex("false"));
		instance.addPattern(new Regex("final"));
		instance.addPattern(new Regex("finally"));
		instance.addPattern(new Regex("float"));
		instance.addPattern(new Regex("for"));
		instance.addPattern(new Regex("function"));
		instance.addPattern(new Regex("goto"));
		instance.addPattern(new Regex("if"));
		instance.addPattern(new Regex("implements"));
		instance.addPattern(new Regex("import"));
		instance.addPattern(new Regex("in"));
		instance.addPattern(new Regex("instanceof"));
		instance.addPattern(new Regex("int"));
		instance.addPattern(new Regex("interface"));
		instance.addPattern(new Regex("let"));
		instance.addPattern(new Regex("long"));
		instance.addPattern(new Regex("native"));
		instance.addPattern(new Regex("new"));
		instance.addPattern(new Regex("null"));
		instance.addPattern(new Regex("package"));
		instance.addPattern(new Regex("private"));
		instance.addPattern(new Regex("protected"));
		instance.addPattern(new Regex("public"));
		instance.addPattern(new Regex("return"));
		instance.addPattern(new Regex("short"));
		instance.addPattern(new Regex("static"));
		instance.addPattern(new Regex("super"));
		instance.addPattern(new Regex("switch"));
		instance.addPattern(new Regex("synchronized"));
		instance.addPattern(new Regex("this"));
		instance.addPattern(new Regex("throw"));
		instance.addPattern(new Regex("throws"));
		instance.addPattern(new Regex("transient"));
		instance.addPattern(new Regex("true"));
		instance.addPattern(new Regex("try"));
		instance.addPattern(new Regex("typeof"));
		instance.addPattern(new Regex("var"));
		instance.addPattern(new Regex("void"));
		instance.addPattern(new Regex("volatile"));
		instance.addPattern(new Regex("while"));
		instance.addPattern(new Regex("with"));
		instance.addPattern(new Regex("yield"));
	}
	
}
