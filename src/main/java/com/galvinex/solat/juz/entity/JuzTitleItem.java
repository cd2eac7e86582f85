/*
 * Maps one row of the Juz table and adapts it to the Quran title interface. The romanized text
 * serves as both title and search text, while the start line and line count locate its verses.
 */
package com.galvinex.solat.juz.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.galvinex.solat.common.entity.Favouritable;
import com.galvinex.solat.common.quran.IQuranTitle;

@Table(name = "Juz")
public class JuzTitleItem extends Favouritable implements IQuranTitle {

	@Column(name = "romajiTitleText")
	public String romajiInfoText;

	@Column(name = "arabicInfoText")
	public String arabicInfoText;

	@Column(name = "startLineIndex")
	public int startLineIndex;

	@Column(name = "verseLineCount")
	public int verseLineCount;

	@Column(name = "chapter")
	public int chapter;

	@Override
	public int getStartIndex() {
		return startLineIndex;
	}

	@Override
	public int getTotalVerse() {
		return verseLineCount;
	}

	/**
	 * Returns the position JuzFragment assigns when it saves a server list, counting from 1.
	 */
	@Override
	public int getChapter() {
		return chapter;
	}

	@Override
	public long getDbId() {
		return getAAId();
	}

	@Override
	public String getEnglish() {
		// The English text slot returns arabicInfoText.
		return arabicInfoText;
	}

	@Override
	public String getMalay() {
		return "";
	}

	@Override
	public String getIndonesian() {
		return "";
	}

	@Override
	public String getArabic() {
		return "";
	}

	@Override
	public String getTitle(int lang) {
		// lang is ignored, so every language gets the romanized text.
		return romajiInfoText;
	}

	@Override
	public String getTitle() {
		return romajiInfoText;
	}

	@Override
	public int getType() {
		return TYPE_JUZ;
	}

	@Override
	public String getSeachable() {
		return romajiInfoText;
	}
}
