package com.lormelor.youmedia.util;

import java.util.Formatter;

public class VideoUtils {
	
	public static String getFormattedDuration(final long duration, final boolean inMillis) {

		final StringBuilder mFormatBuilder = new StringBuilder();
		final Formatter mFormatter = new Formatter(mFormatBuilder);

		final long seconds;
		if(inMillis) {
			seconds = duration / 1000;//dalla durata avuta in millisecondi ricavo il numero di secondi 
		} else {
			seconds = duration;
		}
		String result;

		// Hours are taken modulo 24, so a duration of 25 hours prints as 1:00:00.
		if (seconds >= 3600) {//sse ci sono ore, allora anche i secondi e i minuti hanno 2 cifre //altrimenti se ci sono dei minuti,i secondi hanno 2 cifre
			result = mFormatter.format("%d:%02d:%02d", 
					seconds /3600 %24,//divido i secondi per 3600 e ottengo il numero di ore
					seconds /60 %60,//numero di minuti senza le ore
					seconds %60).toString();//secondi senza i minuti, quindi un valore tra 0 e 59
		} else {
			// Below one hour the output is minutes:seconds, for example 125 seconds gives "2:05".
			result = mFormatter.format("%d:%02d",
					seconds /60 %60,
					seconds %60).toString();
		}

		return result;

	}

}
