/*
 * Checks that verifyInit accepts or rejects an action value and sets the title language, and
 * checks the video file name derived from a token.
 */
package com.valmeza.livingdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.bean.EsLivingTitle;
import com.valmeza.livingdetection.bean.EsTitleLanguage;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class VerifyInitTest {
    @Test
    public void verifyInitTakesKnownActionsAndSetsTheLanguage() throws Exception {
        Sdk sdk = new Sdk(false);
        // 231 is expected to succeed and switch titles to English; 208 must fail.
        EsLivingDetectResult result = sdk.manager.verifyInit(231, EsTitleLanguage.EN);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, result.getCode());
        assertEquals("Please blink", EsLivingTitle.getTitleWithTitleEnum("10"));
        assertEquals(EsLivingDetectErrorCode.ELD_FAILED, sdk.manager.verifyInit(208).getCode());
    }

    @Test
    public void aTokensVideoIsNamedFromTheMd5OfItsDecodedBytes() throws Exception {
        // The token is the Base64 of a small JSON text; the file name must use the MD5 of those
        // decoded bytes, not of the Base64 text.
        String token = Base64.getEncoder().encodeToString("{\"token\":\"t\"}".getBytes(StandardCharsets.UTF_8));
        // %032x keeps leading zeros, because the signum 1 makes the digest a positive number that
        // can have fewer than 32 hex digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("{\"token\":\"t\"}".getBytes(StandardCharsets.UTF_8))));
        String path = EsVideoManager.getLivingDetectVideoPath(RuntimeEnvironment.getApplication(), token);
        assertEquals("ES_LDT_VIDEO" + md5 + ".mp4", new File(path).getName());
        assertTrue(path.contains("Movies"));
    }
}
