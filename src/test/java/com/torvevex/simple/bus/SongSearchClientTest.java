/*
 * Checks that toHttpUrl returns an audio address unchanged when the server answers it without a
 * redirect.
 */
package com.torvevex.simple.bus;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class SongSearchClientTest {

    @Test
    public void toHttpUrlKeepsAnAddressThatDoesNotRedirect() throws Exception {
        String audio = StandInServer.start().baseUrl() + "audio/1.mp3";
        assertEquals(audio, SongSearchClient.toHttpUrl(audio));
    }
}
