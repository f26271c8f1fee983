/*
 * Describes one mosaic or blur region over a timeline span and turns it into a BlendVisualM. The
 * constructor rebases the SEO's timeline to start at zero and wraps it in an MGroup. build then
 * makes a filter config with value as its default and puts that effect and the absolute range on a
 * new BlendVisualM. release refreshes and drops the group, releases the SEO, and releases and
 * drops the built visual.
 */
package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.VisualFilterConfig;

public class ExtMosaic {

	private BlendVisualM		blendVisual;
	private transient SEO		   seo;
	private int                 lineFrom, lineTo;
	private float               value     = 0.5f;
	private DewatermarkObject.Type	type;

	private ExtMosaic() {
	}

	public BlendVisualM build() {
		// The filter id depends only on whether type is blur; any other type, null included, takes
		// the second id.
		VisualFilterConfig vfc = new VisualFilterConfig(type == DewatermarkObject.Type.blur ? 65548
																					   : 65554);
		vfc.setDefaultValue(value);

		blendVisual = new BlendVisualM(4, group);
		blendVisual.setTimelineRange(lineFrom, lineTo);
		blendVisual.setEffect(vfc.getId(), vfc.build());
		return blendVisual;
	}

	public BlendVisualM getBlendVisual() {
		return blendVisual;
	}

	private transient MGroup group;

	public SEO getSeo() {
		return seo;
	}

	public void release() {
		if (group != null) {
			group.refreshPlacement();
			group = null;
		}
		if (seo != null) {
			seo.release();
		}
		if (blendVisual != null) {
			blendVisual.release();
			blendVisual = null;
		}
	}

	@Override
	public String toString() {
		return "ExtMosaic{" + "hash=" + hashCode() + ", mMGroup=" + group + ", lineFrom=" + lineFrom + ", lineTo=" + lineTo + ", value=" + value + '}';
	}

	public ExtMosaic(SEO seo, int lineFrom, int lineTo, DewatermarkObject.Type type, float value) {
		this.seo = seo;
		// The SEO gets a range relative to lineFrom: lineFrom 1000 and lineTo 4000 give it 0 to
		// 3000, while build gives the blend visual 1000 to 4000.
		seo.setTimelineRange(0, lineTo - lineFrom);
		this.group = new MGroup(this.seo);
		this.lineFrom = lineFrom;
		this.lineTo = lineTo;
		this.value = value;
		this.type = type;
	}

}
