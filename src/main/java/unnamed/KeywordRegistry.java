package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import kotlin.text.Regex;

public class KeywordRegistry {

	public final Set<Regex> keywords = new HashSet<>();

	public final Set<SearchPattern> offsetters = new HashSet<>();
	public final Set<SearchPattern> deoffsetters = new HashSet<>();

	public Regex pattern;
	public Integer patternSize;

	public final Set<Regex> getKeywords() {
		return keywords;
	}

	public final Set<SearchPattern> getOffsetters() {
		return offsetters;
	}

	public final Set<SearchPattern> getDeoffsetters() {
		return deoffsetters;
	}

	public final void addKeyword(Regex keyword) {
		Checks.checkParameterIsNotNull(keyword, "keyword");
		keywords.add(keyword);
	}

	public final void addDeoffsetter(SearchPattern deoffsetter) {
		Checks.checkParameterIsNotNull(deoffsetter, "deoffsetter");
		deoffsetters.add(deoffsetter);
	}

	public final void addDeoffsetters(Collection<? extends SearchPattern> $deoffsetters) {
		Checks.checkParameterIsNotNull($deoffsetters, "deoffsetters");
		for (SearchPattern deoffsetter : $deoffsetters) this.addDeoffsetter(deoffsetter);
	}

	public final void addOffsetter(SearchPattern $offsetter) {
		Checks.checkParameterIsNotNull($offsetter, "offsetter");
		offsetters.add($offsetter);
	}

	/**
	 * Converts the Regex to a SearchPattern and stores it with the other offsetters.
	 */
	public final void addOffsetter(Regex offsetter) {
		Checks.checkParameterIsNotNull(offsetter, "offsetter");
		this.addOffsetter(RegexFactory.asPattern(offsetter));
	}

	public final void addOffsetters(Collection<? extends SearchPattern> $offsetters) {
		Checks.checkParameterIsNotNull($offsetters, "offsetters");
		for (SearchPattern offsetter : $offsetters) this.addOffsetter(offsetter);
	}


	/**
	 * Joins all keywords into one alternation between word boundaries, so keywords a and b give
	 * \b(a|b)\b. The cache is keyed on keyword count only.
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

				// Drops the trailing '|' left by the loop.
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
