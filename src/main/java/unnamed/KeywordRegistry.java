/*
 * Collects keyword regexes, indent rules (offsetters and deoffsetters) and excluded patterns for a
 * language. It builds a single alternation pattern from the keywords on demand. keyword,
 * registerKeyword and addPattern all delegate to addKeyword, and getKeywordPattern delegates to
 * getPattern. The built pattern is cached together with the keyword count at build time, and is
 * rebuilt when that count differs. The sets are HashSets, so the order of alternatives in the
 * combined pattern follows the set's iteration order. The getters return the live sets, not
 * copies.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import kotlin.text.Regex;

public class KeywordRegistry {

	public final Set<Regex> keywords = new HashSet<>();

	public final Set<RegexRule> offsetters = new HashSet<>();
	public final Set<RegexRule> deoffsetters = new HashSet<>();

	/**
	 * Together with patternSize, this caches the last combined pattern. Both are null until the
	 * first getPattern call.
	 */
	public Regex pattern;
	public Integer patternSize;

	/**
	 * Patterns that look like offsetters but must not indent (a brace-less elseif in PHP …).
	 */
	public final Set<Regex> excluded = new HashSet<>();

	public KeywordRegistry() {
		this(false);
	}

	/**
	 * @param setupExtraRules whether the C-family indent rules come with the keywords
	 */
	public KeywordRegistry(boolean setupExtraRules) {
		// Without the flag, all rule sets start empty.
		if (setupExtraRules) {
			addOffsetters(EditorPatternsKt.getCFamilyOffsetters());
			addDeoffsetters(EditorPatternsKt.getCFamilyDeoffsetters());
		}
	}

	public final Set<Regex> getExcluded() {
		return excluded;
	}

	public final void registerExcluded(Regex pattern) {
		excluded.add(pattern);
	}

	public final void keyword(Regex keyword) {
		addKeyword(keyword);
	}

	public final void registerKeyword(Regex keyword) {
		addKeyword(keyword);
	}

	public final void addPattern(Regex keyword) {
		addKeyword(keyword);
	}

	public final Regex getKeywordPattern() {
		return getPattern();
	}

	public final Set<Regex> getKeywords() {
		return keywords;
	}

	public final Set<RegexRule> getOffsetters() {
		return offsetters;
	}

	public final Set<RegexRule> getDeoffsetters() {
		return deoffsetters;
	}

	public final void addKeyword(Regex keyword) {
		Checks.checkParameterIsNotNull(keyword, "keyword");
		keywords.add(keyword);
	}

	public final void addDeoffsetter(RegexRule deoffsetter) {
		Checks.checkParameterIsNotNull(deoffsetter, "deoffsetter");
		deoffsetters.add(deoffsetter);
	}

	public final void addDeoffsetters(Collection<? extends RegexRule> $deoffsetters) {
		Checks.checkParameterIsNotNull($deoffsetters, "deoffsetters");
		for (RegexRule deoffsetter : $deoffsetters) this.addDeoffsetter(deoffsetter);
	}

	public final void addOffsetter(RegexRule $offsetter) {
		Checks.checkParameterIsNotNull($offsetter, "offsetter");
		offsetters.add($offsetter);
	}

	/**
	 * Converts the Regex to a RegexRule and stores it with the other offsetters.
	 */
	public final void addOffsetter(Regex offsetter) {
		Checks.checkParameterIsNotNull(offsetter, "offsetter");
		// The plain Regex is converted first, then stored through the RegexRule overload.
		this.addOffsetter(RegexFactory.asPattern(offsetter));
	}

	public final void addOffsetters(Collection<? extends RegexRule> $offsetters) {
		Checks.checkParameterIsNotNull($offsetters, "offsetters");
		for (RegexRule offsetter : $offsetters) this.addOffsetter(offsetter);
	}


	/**
	 * With keywords if and for, this builds \b(if|for)\b (alternatives in set order). With no
	 * keywords it returns an empty Regex. It rebuilds on the first call, when patternSize is null,
	 * and whenever the keyword count has changed since the last build.
	 */
	public final Regex getPattern() {
		Regex $pattern;
		Integer $patternSize = this.patternSize;
		int $size = this.getKeywords().size();

		// rebuild the cached pattern only when the keyword count changed
		if ($patternSize == null || $patternSize != $size) {
			if (this.getKeywords().isEmpty()) {
				$pattern = new Regex("");
			} else {
				StringBuilder builder = new StringBuilder("\\b(");

				for (Regex keyword : this.getKeywords())
					builder.append(keyword).append('|');

				// Drops the trailing '|' left by the loop. The set is non-empty here, so at least
				// one '|' was appended.
				builder.deleteCharAt(builder.length() - 1);
				String $regex = builder.append(")\\b").toString();
				Checks.checkExpressionValueIsNotNull($regex, "builder.toString()");
				$pattern = new Regex($regex);
			}

			this.patternSize = this.getKeywords().size();
			this.pattern = $pattern;
			return $pattern;
		} else {
			$pattern = this.pattern;
			if ($pattern == null) Checks.throwNpe();
			return $pattern;
		}
	}

}
