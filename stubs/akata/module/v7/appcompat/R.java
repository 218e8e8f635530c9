/*
 * Stand-in for the appcompat module's R as this app's build resolved it, which can't be had here.
 * It holds only the fields the sound engine names, each equal to the app's own resource it stands
 * for: an id field is the raw sample that AudioFileUtils.getSampleFilePath maps it to, and the
 * dimen fields are the bass pads' keys, bass0..bass5 in the order SoundPoolManager.load uses them.
 */
package akata.module.v7.appcompat;

public final class R {
    public static final class id {
        public static final int action_bar_spinner = com.electro.drumpad.drummachine.R.raw.bass1;
        public static final int action_menu_divider = com.electro.drumpad.drummachine.R.raw.bass2;
        public static final int home = com.electro.drumpad.drummachine.R.raw.bass4;
        public static final int progress_circular = com.electro.drumpad.drummachine.R.raw.drum0;
        public static final int progress_horizontal = com.electro.drumpad.drummachine.R.raw.drum1;
        public static final int up = com.electro.drumpad.drummachine.R.raw.drum3;
        public static final int listMode = com.electro.drumpad.drummachine.R.raw.drum4;
        public static final int normal = com.electro.drumpad.drummachine.R.raw.drum5;
        public static final int showTitle = com.electro.drumpad.drummachine.R.raw.loop0;
        public static final int useLogo = com.electro.drumpad.drummachine.R.raw.loop1;
        public static final int add = com.electro.drumpad.drummachine.R.raw.loop2;
        public static final int multiply = com.electro.drumpad.drummachine.R.raw.loop3;
        public static final int screen = com.electro.drumpad.drummachine.R.raw.loop4;
        public static final int src_atop = com.electro.drumpad.drummachine.R.raw.loop5;
        public static final int top = com.electro.drumpad.drummachine.R.raw.synth0;
        public static final int always = com.electro.drumpad.drummachine.R.raw.percission0;
        public static final int collapseActionView = com.electro.drumpad.drummachine.R.raw.percission1;
        public static final int ifRoom = com.electro.drumpad.drummachine.R.raw.percission2;
        public static final int never = com.electro.drumpad.drummachine.R.raw.percission3;
        public static final int withText = com.electro.drumpad.drummachine.R.raw.percission4;
        public static final int bottom = com.electro.drumpad.drummachine.R.raw.percission5;
        public static final int src_in = com.electro.drumpad.drummachine.R.raw.melodic0;
        public static final int src_over = com.electro.drumpad.drummachine.R.raw.melodic1;
        public static final int wrap_content = com.electro.drumpad.drummachine.R.raw.melodic2;
        public static final int beginning = com.electro.drumpad.drummachine.R.raw.melodic3;
        public static final int end = com.electro.drumpad.drummachine.R.raw.melodic4;
        public static final int middle = com.electro.drumpad.drummachine.R.raw.melodic5;
        public static final int tabMode = com.electro.drumpad.drummachine.R.raw.lead0;
        public static final int disableHome = com.electro.drumpad.drummachine.R.raw.lead1;
        public static final int homeAsUp = com.electro.drumpad.drummachine.R.raw.lead2;
        public static final int none = com.electro.drumpad.drummachine.R.raw.lead3;
        public static final int showCustom = com.electro.drumpad.drummachine.R.raw.lead4;
        public static final int showHome = com.electro.drumpad.drummachine.R.raw.lead5;
    }

    public static final class dimen {
        public static final int abc_text_size_body_2_material = com.electro.drumpad.drummachine.R.id.bass0;
        public static final int abc_text_size_button_material = com.electro.drumpad.drummachine.R.id.bass1;
        public static final int abc_text_size_caption_material = com.electro.drumpad.drummachine.R.id.bass2;
        public static final int abc_text_size_display_1_material = com.electro.drumpad.drummachine.R.id.bass3;
        public static final int abc_text_size_display_2_material = com.electro.drumpad.drummachine.R.id.bass4;
        public static final int abc_text_size_display_3_material = com.electro.drumpad.drummachine.R.id.bass5;
    }
}
