package com.privotix.asaps;

public final class R {
    public static final class anim {
        public static final int slide_in_down=0x7f040000;
        public static final int slide_in_left=0x7f040001;
        public static final int slide_in_right=0x7f040002;
        public static final int slide_out_down=0x7f040003;
        public static final int slide_out_left=0x7f040004;
        public static final int slide_out_right=0x7f040005;
        public static final int splash_dismiss=0x7f040006;
    }
    public static final class attr {
        /** Outer progress bar size.  May be a dimension value, such as "100px".
         <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
         or to a theme attribute in the form "<code>?[package:][type:]name</code>".
         <p>May be a floating point value, such as "<code>1.2</code>".
         */
        public static final int max=0x7f010001;
        /** Progress bar value.  May be a dimension value, such as "100px".
         <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
         or to a theme attribute in the form "<code>?[package:][type:]name</code>".
         <p>May be a floating point value, such as "<code>1.2</code>".
         */
        public static final int progress=0x7f010000;
        /** The size of the reached region line. May be a dimension value, such as "1.5dp".
         <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
         or to a theme attribute in the form "<code>?[package:][type:]name</code>".
         <p>This may also be a reference to a resource (in the form
         "<code>@[package:]type:name</code>") or
         theme attribute (in the form
         "<code>?[package:]type:name</code>") containing a value of this type.
         @see android.util.TypedValue
         */
        public static final int progress_reached_bar_height=0x7f010004;
        /** The progress bar color for the reached. May be a color value, in the form of "<code>#<i>rgb</i></code>",
 "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
         or to a theme attribute in the form "<code>?[package:][type:]name</code>".
         <p>This may also be a reference to a resource (in the form
         "<code>@[package:]type:name</code>") or
         theme attribute (in the form
         "<code>?[package:]type:name</code>") containing a value of this type.
         */
        public static final int progress_reached_color=0x7f010003;
        /** The progress bar color for the unreached.
 May be a color value, in the form of "<code>#<i>rgb</i></code>",
 "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
         or to a theme attribute in the form "<code>?[package:][type:]name</code>".
         <p>This may also be a reference to a resource (in the form
         "<code>@[package:]type:name</code>") or
         theme attribute (in the form
         "<code>?[package:]type:name</code>") containing a value of this type.
         */
        public static final int progress_unreached_color=0x7f010002;
        /** The size of the unreached line. May be a dimension value, such as "0.75dp".
         <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
         or to a theme attribute in the form "<code>?[package:][type:]name</code>".
         <p>This may also be a reference to a resource (in the form
         "<code>@[package:]type:name</code>") or
         theme attribute (in the form
         "<code>?[package:]type:name</code>") containing a value of this type.
         @see android.util.TypedValue
         */
        public static final int progress_unreached_bar_height=0x7f010005;
        /** Progress bar text value color, may be a color value, in the form of "<code>#<i>rgb</i></code>",
 "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
         or to a theme attribute in the form "<code>?[package:][type:]name</code>".
         <p>This may also be a reference to a resource (in the form
         "<code>@[package:]type:name</code>") or
         theme attribute (in the form
         "<code>?[package:]type:name</code>") containing a value of this type.
         */
        public static final int progress_text_color=0x7f010007;
        /** Progress bar text value size, may be a dimension value, such as "1.5dp".
         <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
         or to a theme attribute in the form "<code>?[package:][type:]name</code>".
         <p>This may also be a reference to a resource (in the form
         "<code>@[package:]type:name</code>") or
         theme attribute (in the form
         "<code>?[package:]type:name</code>") containing a value of this type.
         @see android.util.TypedValue
         */
        public static final int progress_text_size=0x7f010006;
        /** Progress bar text offset from the end bound of progress, may be a dimension value, such as "1.5dp".
         <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
         or to a theme attribute in the form "<code>?[package:][type:]name</code>".
         <p>This may also be a reference to a resource (in the form
         "<code>@[package:]type:name</code>") or
         theme attribute (in the form
         "<code>?[package:]type:name</code>") containing a value of this type.
         @see android.util.TypedValue
         */
        public static final int progress_text_offset=0x7f010008;
        /** Progress bar text value visibility.
         <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>visible</code></td><td>0</td><td> value is visible </td></tr>
<tr><td><code>invisible</code></td><td>1</td><td> value is invisible but blank space is reserved</td></tr>
</table>
         */
        public static final int progress_text_visibility=0x7f010009;
        /** Define your NumberProgressBar Style with this value.
 This defines your NumberProgressBar default extra attributes
         <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
         or to a theme attribute in the form "<code>?[package:][type:]name</code>".
         */
        public static final int numberProgressBarStyle=0x7f01000a;
    }
    public static final class color {
        public static final int link_tab_selector=0x7f090002;
        /**  Color for drawer's item background 
         */
        public static final int nav_item_background=0x7f090000;
        /**  Color white 
         */
        public static final int white=0x7f090001;
    }
    public static final class dimen {
        /** Dimension for contextual menu icon.
         */
        public static final int ic_contextual=0x7f0a0002;
        public static final int ic_menu=0x7f0a0003;
        public static final int menu_item_height=0x7f0a0000;
        public static final int menu_item_padding=0x7f0a0001;
        /**  Distance between field and button separator height, in pixels".
         */
        public static final int form_button_separator_height=0x7f0a0009;
        /**  Corner radius in pixels 
         */
        public static final int form_field_corner_radius=0x7f0a0012;
        /**  Field padding bottom, in pixels".
         */
        public static final int form_field_padding_bottom=0x7f0a0005;
        /**  Field padding left, in pixels".
         */
        public static final int form_field_padding_left=0x7f0a0006;
        /**  Field padding right, in pixels".
         */
        public static final int form_field_padding_right=0x7f0a0007;
        /**  Field padding top, in pixels".
         */
        public static final int form_field_padding_top=0x7f0a0004;
        /**  Distance between fields separator height, in pixels".
         */
        public static final int form_field_separator_height=0x7f0a0008;
        public static final int header_height=0x7f0a000b;
        public static final int header_width=0x7f0a000a;
        /** ListView divider vertical space.
         */
        public static final int list_divider_height=0x7f0a000f;
        /**  login elements padding, in pixels 
         */
        public static final int login_padding=0x7f0a0010;
        /**  login elements padding, in pixels 
         */
        public static final int login_help_padding_bottom=0x7f0a0011;
        public static final int menu_item_size=0x7f0a000e;
        /**  Dimension for splash's background height, in pixels".
         */
        public static final int splash_header_height=0x7f0a000d;
        /**  Dimension for splash's background width, in pixels".
         */
        public static final int splash_header_width=0x7f0a000c;
    }
    public static final class drawable {
        /** Background image drawable.
         */
        public static final int background=0x7f020000;
        public static final int document_item_background=0x7f020001;
        public static final int document_item_default=0x7f020002;
        public static final int document_item_pressed=0x7f020003;
        public static final int download_icon=0x7f020004;
        public static final int form_button_background=0x7f020005;
        public static final int form_button_default=0x7f020006;
        public static final int form_button_pressed=0x7f020007;
        public static final int form_field_background=0x7f020008;
        public static final int header=0x7f020009;
        public static final int ic_handbook=0x7f02000a;
        /** Launcher image drawable.
         */
        public static final int ic_launcher=0x7f02000b;
        public static final int ic_link=0x7f02000c;
        public static final int ic_magazine=0x7f02000d;
        public static final int open_icon=0x7f02000e;
        public static final int splash=0x7f02000f;
    }
    public static final class id {
        public static final int animation_sleeve=0x7f060005;
        public static final int email_text=0x7f060011;
        public static final int foreign_links=0x7f06000f;
        public static final int handbooks_button=0x7f060002;
        public static final int header=0x7f060014;
        public static final int icon=0x7f060007;
        public static final int image=0x7f060006;
        public static final int invisible=0x7f060001;
        public static final int links_button=0x7f060004;
        public static final int login_button=0x7f060013;
        /** Subtitle TextView id 
         */
        public static final int subtitle=0x7f060009;
        /** Title TextView id 
         */
        public static final int title=0x7f060008;
        public static final int visible=0x7f060000;
        public static final int magazines_button=0x7f060003;
        public static final int main_fragment_container=0x7f060016;
        public static final int national_links=0x7f06000e;
        public static final int nav_item_icon=0x7f060018;
        public static final int nav_item_label=0x7f060019;
        public static final int nav_open_indicator=0x7f06001a;
        public static final int password_text=0x7f060012;
        public static final int percentage_progress_bar=0x7f06000a;
        public static final int splash=0x7f06000b;
        public static final int splash_fragment_container=0x7f060017;
        /** Tab label
         */
        public static final int tab_label=0x7f06000c;
        public static final int tab_selection_indicator=0x7f06000d;
        /** Logout button
         */
        public static final int logout_button=0x7f060015;
        public static final int login_form=0x7f060010;
    }
    public static final class integer {
        public static final int link_section_size=0x7f0b0001;
        public static final int link_size=0x7f0b0002;
        /** Milliseconds to display the splash at startup 
         */
        public static final int splash_display_milliseconds=0x7f0b0000;
    }
    public static final class layout {
        /** Dashboard layout 
         */
        public static final int dashboard=0x7f030000;
        public static final int document_item=0x7f030001;
        public static final int header=0x7f030002;
        /** Landing page item 
         */
        public static final int link_item=0x7f030003;
        public static final int link_list_tab=0x7f030004;
        /** Landing page layout 
         */
        public static final int links=0x7f030005;
        public static final int login=0x7f030006;
        /** Main layout 
         */
        public static final int main=0x7f030007;
        public static final int nav_item=0x7f030008;
        /** Document list section cell layout 
         */
        public static final int section_item=0x7f030009;
        /** Splash screen layout 
         */
        public static final int splash=0x7f03000a;
    }
    public static final class raw {
        public static final int db=0x7f050000;
        public static final int urls=0x7f050001;
    }
    public static final class string {
        /** Application name
         */
        public static final int app_name=0x7f070000;
        public static final int email_hint=0x7f070001;
        public static final int password_hint=0x7f070002;
        public static final int login=0x7f070003;
        public static final int invalid_field_message=0x7f070004;
        public static final int ok=0x7f070007;
        public static final int server_url=0x7f070008;
        public static final int network_unavailable=0x7f070005;
        public static final int generic_error=0x7f070006;
        public static final int foreign_links=0x7f07000f;
        public static final int links=0x7f07000c;
        /** Drawer and section titles
         */
        public static final int magazines=0x7f07000b;
        public static final int handbooks=0x7f07000a;
        public static final int authority=0x7f070009;
        public static final int no_pdf_reader_found=0x7f07000d;
        public static final int national_links=0x7f07000e;
        public static final int login_help=0x7f070010;
        public static final int logging=0x7f070011;
        public static final int verifying_credentials=0x7f070012;
        public static final int max_number_of_devices_exceeded=0x7f070013;
        public static final int user_not_enabled=0x7f070014;
        public static final int user_did_not_renew=0x7f070015;
        public static final int user_not_found=0x7f070016;
        public static final int logout=0x7f070017;
        public static final int server_error=0x7f07001b;
        public static final int file_error=0x7f07001a;
        public static final int write=0x7f07001c;
        public static final int download_failed=0x7f070018;
        public static final int insufficient_space=0x7f070019;
        public static final int cancel=0x7f07001d;
        public static final int email_subject=0x7f07001e;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080008;
        /** Application theme.
         */
        public static final int AppTheme=0x7f080009;
        /** Default color
         */
        public static final int NumberProgressBar_Default=0x7f080000;
        /** green color
         */
        public static final int NumberProgressBar_Passing_Green=0x7f080001;
        public static final int NumberProgressBar_Beauty_Red=0x7f080002;
        public static final int NumberProgressBar_Warning_Red=0x7f080003;
        public static final int NumberProgressBar_Relax_Blue=0x7f080004;
        public static final int NumberProgressBar_Grace_Yellow=0x7f080005;
        public static final int NumberProgressBar_Funny_Orange=0x7f080006;
        public static final int NumberProgressBar_Twinkle_Night=0x7f080007;
    }
    public static final class styleable {
        /** Attributes for number progress bar. 
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #NumberProgressBar_max com.privotix.asaps:max}</code></td><td>Outer progress bar size.</td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress com.privotix.asaps:progress}</code></td><td>Progress bar value.</td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_reached_bar_height com.privotix.asaps:progress_reached_bar_height}</code></td><td>The size of the reached region line.</td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_reached_color com.privotix.asaps:progress_reached_color}</code></td><td>The progress bar color for the reached.</td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_text_color com.privotix.asaps:progress_text_color}</code></td><td>Progress bar text value color, may be a color value, in the form of "<code>#<i>rgb</i></code>",.</td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_text_offset com.privotix.asaps:progress_text_offset}</code></td><td>Progress bar text offset from the end bound of progress, may be a dimension value, such as "1.5dp".</td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_text_size com.privotix.asaps:progress_text_size}</code></td><td>Progress bar text value size, may be a dimension value, such as "1.5dp".</td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_text_visibility com.privotix.asaps:progress_text_visibility}</code></td><td>Progress bar text value visibility.</td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_unreached_bar_height com.privotix.asaps:progress_unreached_bar_height}</code></td><td>The size of the unreached line.</td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_unreached_color com.privotix.asaps:progress_unreached_color}</code></td><td>The progress bar color for the unreached.</td></tr>
           </table>
           @see #NumberProgressBar_max
           @see #NumberProgressBar_progress
           @see #NumberProgressBar_progress_reached_bar_height
           @see #NumberProgressBar_progress_reached_color
           @see #NumberProgressBar_progress_text_color
           @see #NumberProgressBar_progress_text_offset
           @see #NumberProgressBar_progress_text_size
           @see #NumberProgressBar_progress_text_visibility
           @see #NumberProgressBar_progress_unreached_bar_height
           @see #NumberProgressBar_progress_unreached_color
         */
        public static final int[] NumberProgressBar = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009
        };
        /**
          <p>This symbol is the offset where the {@link com.privotix.asaps.R.attr#max}
          attribute's value can be found in the {@link #NumberProgressBar} array.


          <p>May be a floating point value, such as "<code>1.2</code>".
          
          @attr name com.privotix.asaps:max
        */
        public static final int NumberProgressBar_max = 1;
        /**
          <p>This symbol is the offset where the {@link com.privotix.asaps.R.attr#progress}
          attribute's value can be found in the {@link #NumberProgressBar} array.


          <p>May be a floating point value, such as "<code>1.2</code>".
          
          @attr name com.privotix.asaps:progress
        */
        public static final int NumberProgressBar_progress = 0;
        /**
          <p>This symbol is the offset where the {@link com.privotix.asaps.R.attr#progress_reached_bar_height}
          attribute's value can be found in the {@link #NumberProgressBar} array.


          <p>Must be a dimension value, which is a floating point number
appended with a unit such as &quot;<code>14.5sp</code>&quot;.
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
This may also be a reference to a resource (in the form
"<code>@[package:]type:name</code>") or
theme attribute (in the form
"<code>?[package:]type:name</code>") containing a value of this type.
          
          @attr name com.privotix.asaps:progress_reached_bar_height
        */
        public static final int NumberProgressBar_progress_reached_bar_height = 4;
        /**
          <p>This symbol is the offset where the {@link com.privotix.asaps.R.attr#progress_reached_color}
          attribute's value can be found in the {@link #NumberProgressBar} array.


          <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
 "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
          
          @attr name com.privotix.asaps:progress_reached_color
        */
        public static final int NumberProgressBar_progress_reached_color = 3;
        /**
          <p>This symbol is the offset where the {@link com.privotix.asaps.R.attr#progress_text_color}
          attribute's value can be found in the {@link #NumberProgressBar} array.


          <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
 "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
          
          @attr name com.privotix.asaps:progress_text_color
        */
        public static final int NumberProgressBar_progress_text_color = 7;
        /**
          <p>This symbol is the offset where the {@link com.privotix.asaps.R.attr#progress_text_offset}
          attribute's value can be found in the {@link #NumberProgressBar} array.


          <p>Must be a dimension value, which is a floating point number
appended with a unit such as &quot;<code>14.5sp</code>&quot;.
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
This may also be a reference to a resource (in the form
"<code>@[package:]type:name</code>") or
theme attribute (in the form
"<code>?[package:]type:name</code>") containing a value of this type.
          
          @attr name com.privotix.asaps:progress_text_offset
        */
        public static final int NumberProgressBar_progress_text_offset = 8;
        /**
          <p>This symbol is the offset where the {@link com.privotix.asaps.R.attr#progress_text_size}
          attribute's value can be found in the {@link #NumberProgressBar} array.


          <p>Must be a dimension value, which is a floating point number
appended with a unit such as &quot;<code>14.5sp</code>&quot;.
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
This may also be a reference to a resource (in the form
"<code>@[package:]type:name</code>") or
theme attribute (in the form
"<code>?[package:]type:name</code>") containing a value of this type.
          
          @attr name com.privotix.asaps:progress_text_size
        */
        public static final int NumberProgressBar_progress_text_size = 6;
        /**
          <p>This symbol is the offset where the {@link com.privotix.asaps.R.attr#progress_text_visibility}
          attribute's value can be found in the {@link #NumberProgressBar} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>visible</code></td><td>0</td><td> value is visible </td></tr>
<tr><td><code>invisible</code></td><td>1</td><td> value is invisible but blank space is reserved</td></tr>
</table>
          
          @attr name com.privotix.asaps:progress_text_visibility
        */
        public static final int NumberProgressBar_progress_text_visibility = 9;
        /**
          <p>This symbol is the offset where the {@link com.privotix.asaps.R.attr#progress_unreached_bar_height}
          attribute's value can be found in the {@link #NumberProgressBar} array.


          <p>Must be a dimension value, which is a floating point number
appended with a unit such as &quot;<code>14.5sp</code>&quot;.
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
This may also be a reference to a resource (in the form
"<code>@[package:]type:name</code>") or
theme attribute (in the form
"<code>?[package:]type:name</code>") containing a value of this type.
          
          @attr name com.privotix.asaps:progress_unreached_bar_height
        */
        public static final int NumberProgressBar_progress_unreached_bar_height = 5;
        /**
          <p>This symbol is the offset where the {@link com.privotix.asaps.R.attr#progress_unreached_color}
          attribute's value can be found in the {@link #NumberProgressBar} array.


          <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
 "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
          
          @attr name com.privotix.asaps:progress_unreached_color
        */
        public static final int NumberProgressBar_progress_unreached_color = 2;
        /** Attributes that can be used to with a NumberProgressBar.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #Themes_numberProgressBarStyle com.privotix.asaps:numberProgressBarStyle}</code></td><td> Define your NumberProgressBar Style with this value.</td></tr>
         </table>
         @see #Themes_numberProgressBarStyle
       */
        public static final int[] Themes = {
            0x7f01000a
        };
        /**
          <p>This symbol is the offset where the {@link com.privotix.asaps.R.attr#numberProgressBarStyle}
          attribute's value can be found in the {@link #Themes} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
or to a theme attribute in the form "<code>?[package:][type:]name</code>".
          @attr name com.privotix.asaps:numberProgressBarStyle
        */
        public static final int Themes_numberProgressBarStyle = 0;
    }
}
