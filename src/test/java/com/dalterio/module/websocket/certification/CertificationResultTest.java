/*
 * Checks how CertificationResult reads a JSON answer string: with code 200, the nested data,
 * dialog and certificationInfo values reach the getters and a game code is derived. With any other
 * code the numbers stay 0 and the uid stays null. Text that is not JSON comes back unchanged from
 * getData. The answer helper builds every case from one template, so only code, confirm_state and
 * pop_type vary.
 */
package com.dalterio.module.websocket.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 16: a certification answer's fields and game code.
 */
public class CertificationResultTest {

    private static String answer(int code, int confirmState, int popType) {
        return "{\"code\":" + code + ",\"data\":{\"duration\":30,\"confirm_state\":" + confirmState
                + ",\"dialog\":{\"state\":1,\"pop_type\":" + popType + "},"
                + "\"certificationInfo\":{\"id_confirm\":1,\"age\":20,\"reg_time\":\"2020-01-01\",\"uid\":\"u1\"}}}";
    }

    @Test
    public void aCode200AnswerFillsTheFieldsAndTheGameCode() {
        CertificationResult result = new CertificationResult(answer(200, 1, 1));
        assertEquals(30, result.getDuration());
        assertEquals(1, result.getDialogState());
        assertEquals(1, result.getDialogType());
        assertEquals(1, result.getIdConfirm());
        assertEquals(20, result.getAge());
        assertEquals("2020-01-01", result.getRegistTime());
        assertEquals("u1", result.getRastarUid());
        assertEquals(2001, result.getGameCode());
        // The whole toString text is the failure message, so a mismatch shows what was actually
        // printed.
        assertTrue(result.toString(), result.toString().contains("gameCode=2001, gameStatus=0"));
        // Expected game codes: confirm_state 1 with pop_type 1 gives 2001, and with pop_type 2
        // gives 2000. confirm_state 0 with pop_type 1 gives 2002, so both inputs take part in
        // choosing the code.
        assertEquals(2000, new CertificationResult(answer(200, 1, 2)).getGameCode());
        assertEquals(2002, new CertificationResult(answer(200, 0, 1)).getGameCode());
    }

    @Test
    public void anotherCodeOrBadJsonLeavesTheDefaults() {
        CertificationResult result = new CertificationResult(answer(500, 1, 1));
        assertEquals(0, result.getGameCode());
        assertEquals(0, result.getDuration());
        assertNull(result.getRastarUid());
        assertEquals("not json", new CertificationResult("not json").getData());
    }
}
