/*
 * Checks the filter configuration singleton's shader and watermark tables once loading has filled
 * them. waitFor polls until both maps reach their expected sizes. Entries are keyed by the md5 of
 * the shader class name or the watermark name, so each must be found again under that key. Sorting
 * by priority gives bar order. That order must follow FILTER_NAMES for shaders and start with the
 * icon-less no-watermark entry for watermarks. A second test checks that name lookups ignore case
 * and give -1, empty text or null for unknown names or an index past the last.
 */
package com.calterio.wengweng.widget.imagefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.calterio.wengweng.AppHarness;
import com.fo.export.util.StringUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** The filter bar's tables: the local filters and watermarks the app starts with, their order and lookups. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WengFilterConfigTest extends AppHarness {

	@Test
	public void localFiltersAndWatermarksInBarOrder() {
		WengFilterConfig config = WengFilterConfig.getInstance();
		// Watermarks use at least, not equals, since entries that are not local may also be
		// present; the loop below counts only local ones.
		waitFor(() -> config.getShaderFilterMap().size() == WengShaderModel.FILTER_INDEX_TOTAL
				&& config.getWaterFilterMap().size() >= WengShaderModel.WATER_NAMES.length);

		List<WengFilterModel> shaders = inBarOrder(config.getShaderFilterMap());
		assertEquals(13, shaders.size());
		for (int i = 0; i < shaders.size(); i++) {
			WengFilterModel shader = shaders.get(i);
			assertEquals(WengShaderModel.FILTER_NAMES[i], shader.name);
			// The class name must map back to the same index that gave its bar position.
			assertEquals(i, WengShaderModel.findShaderIndex(shader.shaderClassName));
			assertNotNull(shader.iconBitmap);
			assertEquals(shader, config.getShaderFilterMap().get(StringUtils.md5(shader.shaderClassName)));
		}

		List<WengFilterModel> waters = inBarOrder(config.getWaterFilterMap());
		assertEquals("无水印", waters.get(0).name);
		assertNull(waters.get(0).iconBitmap);
		List<String> names = new ArrayList<>();
		for (WengFilterModel w : waters) {
			if (w.isLocal) {
				names.add(w.name);
				assertEquals(w, config.getWaterFilterMap().get(StringUtils.md5(w.name)));
			}
		}
		assertEquals(List.of("无水印", "印象", "Love Live", "最好的时光"), names);
		assertNotNull(waters.get(1).iconBitmap);
	}

	@Test
	public void filterNamesAreFoundWhateverTheirCase() {
		assertEquals(WengShaderModel.FILTER_INDEX_XPROII, WengShaderModel.findShaderIndex("xproii"));
		assertEquals("自由", WengShaderModel.findShaderName("XPROII"));
		assertEquals("邓丽君", WengShaderModel.findShaderName("1977"));
		assertEquals(-1, WengShaderModel.findShaderIndex("Lomo"));
		assertEquals("", WengShaderModel.findShaderName("Lomo"));
		assertNull(WengShaderModel.findShader(13));
		assertNull(WengShaderModel.findShader("Lomo"));
	}

	private static List<WengFilterModel> inBarOrder(Map<String, WengFilterModel> map) {
		List<WengFilterModel> list = new ArrayList<>(map.values());
		list.sort(Comparator.comparingLong(WengFilterModel::getPriority));
		return list;
	}
}
