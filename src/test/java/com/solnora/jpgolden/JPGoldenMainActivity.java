package com.solnora.jpgolden;

import com.solnora.ozwonder.OzWonderMainActivity;

/** One of the Japanese builds' activities, which OzWonderMainActivity gives Geniee's display ads. */
public class JPGoldenMainActivity extends OzWonderMainActivity {
}
