package com.valmeza.livingdetection;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.bean.EsLivingTitle;
import com.valmeza.livingdetection.bean.EsTitleLanguage;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerifyInitTest {
    @Test
    public void verifyInitTakesTheActionsAndTheLanguage() {
        EsLivingDetectResult result = new EsLivingDetectionManager(RuntimeEnvironment.getApplication()).verifyInit(231, EsTitleLanguage.EN);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, result.getCode());
        System.out.println(result.getData());
        assertEquals("Please blink", EsLivingTitle.getTitleWithTitleEnum("10"));
    }
}
