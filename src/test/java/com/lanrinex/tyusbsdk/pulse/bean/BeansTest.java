/*
 * Unit checks on the pulse beans: TotalPulse's server arrays and Chinese and English text, the PP
 * and PulseParam upload builders, PulseParamTen's copy of USBDataTemp, PR's merge of two hands,
 * PulseResult's JSON and BaseBean's code checks. Parcelable beans are written into an Android
 * Parcel and read back to see which fields survive. Mai lists come from mais(), whose fixed index
 * order and value rule of 1250 + i make every expected server number traceable.
 */
package com.lanrinex.tyusbsdk.pulse.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrinex.tyusbsdk.USBDataTemp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeansTest {

    // levels of shu, chi, xian, ruan, fu, chen, hua, xi, shi, kong; value of index i is 1250 + i
    private static List<TotalPulse.Mai> mais(int... levels) {
        // Only as many entries as levels are given, so an eight-level call leaves out shi and
        // kong.
        List<TotalPulse.Mai> list = new ArrayList<>();
        for (int i = 0; i < levels.length; i++) {
            list.add(new TotalPulse.Mai(levels[i], 1250 + i));
        }
        return list;
    }

    private static <T extends Parcelable> T roundTrip(T in, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        // Rewinds so the creator reads from the first written byte.
        p.setDataPosition(0);
        return creator.createFromParcel(p);
    }

    @Test
    public void totalPulseServerDataAndText() {
        // The boolean given here is what isHasKongShi reports; the round trip below shows it is
        // lost in a parcel.
        TotalPulse pulse = new TotalPulse(true);
        pulse.mMais = mais(1, 0, 0, 0, 0, 1, 1, 1, 2, 0);
        TotalPulse.PulseToServer s = pulse.toServerData();
        // Server arrays are [level, value / 1000]: shu is index 0, so value 1250 becomes 1.25.
        assertArrayEquals(new Object[]{1, 1.25f}, s.shu);
        // shi is index 8 at level 2, value 1258, giving 1.258.
        assertArrayEquals(new Object[]{2, 1.258f}, s.shi);
        // The named order is hua, xi, chen, shu, not index order, and shi is not named despite
        // level 2.
        assertEquals("滑, 细, 沉, 数 ", pulse.toString()); // fixed order, last comma dropped
        assertEquals("Rolling, Thin, Deep, Rapid ", pulse.toStringEn());

        TotalPulse normal = new TotalPulse(mais(0, 0, 0, 0, 0, 0, 0, 0));
        // Eight levels give no kong entry, so its server array stays null.
        assertNull(normal.toServerData().kong);
        // All levels are zero; xi's value 1257 exceeds hua's 1256, which selects this name.
        assertEquals("平细 ", normal.toString()); // xi value above hua value
        normal.mMais.get(6).value = normal.mMais.get(7).value;
        // Once xi's value equals hua's, the English text changes to this name.
        assertEquals("Mildly Rolling ", normal.toStringEn());
        // hua at level -1 with the rest zero yields no name in either language.
        TotalPulse belowNormal = new TotalPulse(mais(0, 0, 0, 0, 0, 0, -1, 0));
        assertEquals("", belowNormal.toString()); // nothing to name
        assertEquals("", belowNormal.toStringEn());

        TotalPulse back = roundTrip(pulse, TotalPulse.CREATOR);
        // shi's value 1258 survives the parcel.
        assertEquals(1258, back.mMais.get(8).value);
        assertFalse(back.isHasKongShi()); // the flag is not parcelled
    }

    @Test
    public void uploadParamsMapPositionsAndScale() {
        PW result = new PW();
        result.heart_rate = 72;
        result.desc = new PW.DescBean();
        result.desc.shuchi = "sc";
        PF figure = new PF();
        figure.cgcs = new ArrayList<>();
        Pulsebean bean = new Pulsebean();
        bean.cun = true;
        bean.guan = false;
        bean.desc = new Pulsebean.DescBean();
        bean.desc.guan = "g";
        PulseFigure figure2 = new PulseFigure();
        figure2.cgcs = new ArrayList<>();
        // Gives each position distinct values so every mapped field shows its source, for example
        // guan fu = 10*1 + 2 = 12.
        for (int i = 0; i < 3; i++) { // cun, guan, chi: xian, fu, hua, shu, shi = 10 * i + 1..5
            PF.CGC c = new PF.CGC();
            PulseFigure.CGC c2 = new PulseFigure.CGC();
            c.xian = c2.xian = 10 * i + 1;
            c.fu = c2.fu = 10 * i + 2;
            c.hua = c2.hua = 10 * i + 3;
            c.shu = c2.shu = 10 * i + 4;
            c.shi = c2.shi = 10 * i + 5;
            figure.cgcs.add(c);
            figure2.cgcs.add(c2);
        }
        PC pc = new PC();
        pc.cun_amp_max = 1234;
        PulseCharacter pc2 = new PulseCharacter();
        pc2.chi_width = 505;

        PP p = PP.getParams("app", "u1", "Android", "35", "model", "c", "pr", result, figure, pc,
                new TotalPulse(mais(0, 1, 0, 0, 0, 0, 0, 0)));
        // cun hua is 10*0 + 3.
        assertEquals(3f, p.cun_hua_xi, 0);
        assertEquals(4f, p.shu_chi, 0); // from cun only
        assertEquals(12f, p.guan_fu_chen, 0);
        // chi shi is 10*2 + 5 = 25.
        assertEquals(25f, p.chi_kong_shi, 0);
        // cun_amp_max is scaled by 1/100: 1234 becomes 12.34.
        assertEquals(12.34f, p.cun_amp_max, 1e-6);
        // chi is index 1 at level 1, value 1251.
        assertArrayEquals(new Object[]{1, 1.251f}, p.chi);
        assertEquals("sc", p.shuchi_desc);

        PulseParam q = PulseParam.getParams("app", "u1", "Android", "35", "model", "c", "pr", bean, figure2, pc2,
                new TotalPulse(mais(0, 0, 0, 0, 2, 0, 0, 0)), "http://oss/x.csv", "m1", 3, 4, 5, 1);
        assertEquals("5", q.alg_version);
        // guan xian is 10*1 + 1 = 11.
        assertEquals(11f, q.guan_xian_ruan, 0);
        // chi_width 505 is scaled by 1/100 as well.
        assertEquals(5.05f, q.chi_width, 1e-6);
        // fu is index 4 at level 2, value 1254.
        assertArrayEquals(new Object[]{2, 1.254f}, q.fu);
        assertEquals("g", q.guan_desc);
        assertEquals(0, q.channel_id);

        // Parcelled figures and results are compared through toString, field for field.
        assertEquals(figure.toString(), roundTrip(figure, PF.CREATOR).toString());
        assertEquals(figure2.toString(), roundTrip(figure2, PulseFigure.CREATOR).toString());
        assertEquals(result.toString(), roundTrip(result, PW.CREATOR).toString());
        assertEquals(1234, roundTrip(pc, PC.CREATOR).cun_amp_max);
        assertEquals(505, roundTrip(pc2, PulseCharacter.CREATOR).chi_width);
        Pulsebean back = roundTrip(bean, Pulsebean.CREATOR);
        assertEquals(Boolean.TRUE, back.cun);
        assertEquals(Boolean.FALSE, back.guan);
        // Boolean positions keep all three states through the parcel: true, false and null.
        assertNull(back.chi);
    }

    @Test
    public void pulseParamTenReadsUsbDataAtCallTime() {
        USBDataTemp usb = USBDataTemp.getInstance();
        usb.measure_id = "m9";
        usb.device_model = "D5";
        PulseParamTen p = PulseParamTen.getParams("s", 0, "20", "Android", "35", "c", "pr", "http://oss/y.csv", 1, "F");
        // Clearing after the call shows getParams copied measure_id and device_model when it ran.
        usb.clear();
        assertEquals("m9", p.measure_id);
        assertEquals("D5", p.device_model);
        assertEquals(1, p.channel_id);
    }

    @Test
    public void reportsAndEnvelope() throws Exception {
        PR.Pulse left = pulse(), right = pulse();
        left.maiTxt = new PR.MaiText();
        left.maiTxt.total = "平脉";
        right.guan.maiLi = 9f;
        PR both = PR.create(left, right, 72, 75, 1f, 2f);
        // Every position has maiLi 5 except right guan at 9; ties go to the left and the larger
        // guan to the right.
        assertTrue(both.cun); // a tie goes to the left hand
        assertFalse(both.guan);
        // Heart rate is the integer mean: (72 + 75) / 2 = 73.
        assertEquals(73, both.heart);
        assertEquals(1.5f, both.maiSu, 0);
        PR onlyLeft = PR.create(left, null, 70, 0, 1.2f, 0);
        assertTrue(onlyLeft.chi);
        PR onlyRight = PR.create(null, right, 0, 80, 0, 2.5f);
        assertFalse(onlyRight.cun);
        // With one hand missing, its values come from the present hand alone.
        assertEquals(2.5f, onlyRight.maiSu, 0);
        // Throws NotSerializableException unless PR and its MaiText text object can be serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(both); // with the text
        // The absent left hand is left out of the JSON, which starts with the right hand.
        assertTrue(onlyRight.toString().startsWith("{\"right\":{\"cun\":{\"maiLi\":5.0"));

        assertEquals("{ \"measureId\":\"c1\", \"pulseUrl\":\"null\", \"handStyle\":\"LEFT\", "
                + "\"createTime\":\"t\", \"pulseResult\":\"d\"}", PulseResult.create("c1", null, "LEFT", "t", "d").toString());

        BaseBean bean = new BaseBean();
        // A new bean has neither a success nor an overdue code.
        assertFalse(bean.success() || bean.overdue());
        bean.code = "000000";
        assertTrue(bean.success());
        bean.code = BaseBean.OVERDUE;
        // The overdue code is not counted as success.
        assertTrue(bean.overdue() && !bean.success());
    }

    private static PR.Pulse pulse() {
        // All three positions start equal, so a test decides the winner by changing one maiLi.
        PR.Pulse p = new PR.Pulse();
        p.cun = new PR.CGC();
        p.guan = new PR.CGC();
        p.chi = new PR.CGC();
        p.cun.maiLi = p.guan.maiLi = p.chi.maiLi = 5f;
        return p;
    }
}
