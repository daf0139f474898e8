/*
 * Shows a fixed list of usage steps for connecting and measuring with the pulse device, and closes
 * the screen when the back icon is tapped.
 */
package com.lanrinex.tyusbsdk.pulse.ui;

import android.view.View;
import android.widget.TextView;

import com.lanrinex.tyusbsdk.R;

/**
 * 使用帮助
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected int initLayoutResId() {
        return R.layout.activity_help;
    }

    @Override
    protected void init() {
        ((TextView) findViewById(R.id.tv_content)).setText("1. 用OTG线将脉诊设备连接到手机或平板。\n"
                + "2. 点击扫描，在弹出的窗口中允许应用访问USB设备。\n"
                + "3. 连接成功后选择左手或右手，按提示佩戴好袖带，测量时保持手臂放松、不要说话。\n"
                + "4. 测量约需100秒，完成后数据自动上传并生成报告。\n"
                + "5. 无法连接时请重新插拔设备后重试，或选择跳过脉诊。");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity returns to whichever screen launched it.
                finish();
            }
        });
    }
}
