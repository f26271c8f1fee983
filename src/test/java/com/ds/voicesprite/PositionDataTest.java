/*
 * Round-trips a protobuf PositionData through its byte form. It checks that duration, position and
 * uid come back unchanged and that the whole message compares equal.
 */
package com.ds.voicesprite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PositionDataTest {
    @Test
    public void positionDataSurvivesASerializeParseRoundTrip() throws Exception {
        DataStream.PositionData sent = DataStream.PositionData.newBuilder()
                .setDuration(1000).setPosition(250).setUid(7).build();

        DataStream.PositionData received = DataStream.PositionData.parseFrom(sent.toByteArray());

        assertEquals(1000, received.getDuration());
        assertEquals(250, received.getPosition());
        assertEquals(7, received.getUid());
        // Protobuf equality covers every field, so this also catches a field the three checks
        // above miss.
        assertEquals(sent, received);
    }
}
