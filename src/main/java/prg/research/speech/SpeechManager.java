package prg.research.speech;

import java.util.List;

/**
 * Recognition is asynchronous: call listenNow(), poll speechResultsReady(), then take results with
 * getSpeechResults(), which empties the buffer so each list is returned once.
 */
public abstract class SpeechManager {
    public static enum SpeechPriority {QUEUE_ADD,QUEUE_FLUSH};

    public abstract void say(String s);
    
    /**
     * returns true if the call happened, false if already listening.
     */
    public abstract boolean listenNow();
    
    public abstract boolean isListening();
    public abstract boolean isHearing();
    public abstract boolean isTalking();
    
    /**
     * Non-consuming poll for listenNow() having resulted in recognitions that can be
     * removed with getSpeechResults.
     */
    public abstract boolean speechResultsReady();
    
    /**
     * Returns resulting List<String> from a prior listenNow, if any, 
     * then flushes the result buffer.
     */
    public abstract List<String> getSpeechResults();

}
