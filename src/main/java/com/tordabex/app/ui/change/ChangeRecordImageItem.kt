/*
 * Renders one fixed-size, clickable image tile in a lazy list, picking its image from the shared
 * list by index. The tile layers a progressive image, loaded from the small URL and then the
 * preview URL, inside a frame padded by 4dp. The first tile also shows a badge with the total
 * image count.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tordabex.app.ui.components.clickableWithHaptic

@Composable
internal fun LazyItemScope.ChangeRecordImageItem(
    images: List<ChangeHeroImage>,
    shape: CornerBasedShape,
    frameColor: Color,
    onImageClick: (Int) -> Unit,
    index: Int
) {
    // images[index] throws if the index is outside the list, so callers must pass an index taken
    // from this same list.
    val image = images[index]
    // The shape is clipped before the background and click handler are applied, so the frame
    // colour and touch area stay inside the shape. The click reports the index, not the image
    // itself.
    Box(
        modifier = Modifier
            .width(148.dp)
            .height(196.dp)
            .clip(shape)
            .background(frameColor)
            .clickableWithHaptic { onImageClick(index) },
        contentAlignment = Alignment.Center
    ) {
        ChangeProgressiveHeroImage(
            image.smallUrl,
            image.previewUrl,
            Modifier
                .fillMaxSize()
                .padding(4.dp)
        )
        // The first image shows the total count when there are more than two
        if (index == 0 && images.size > 2) {
            // With five images the badge shows the count 5, while one or two images show no badge
            // at all.
            Text(
                text = "共${images.size}张",
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(6.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.55f))
                    .padding(horizontal = 8.dp, vertical = 3.dp),
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
