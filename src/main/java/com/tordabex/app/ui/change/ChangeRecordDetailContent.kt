/*
 * Renders the body of a change-record detail screen as one scrolling column: a square media grid
 * when there are images, a card with the record's values, a share button with a hint line, and a
 * row of edit and delete buttons. The class is itself a composable function of the scaffold's
 * PaddingValues, so all data and callbacks are fixed when it is built and only the padding arrives
 * on each call. A tap on a grid cell reports that item's index in the flat images list. The shared
 * sharingMoments state disables the share, edit and delete buttons together while it is true.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.tordabex.app.data.media.ChangeMediaUploader
import com.tordabex.app.data.model.ChangeRecordValue
import com.tordabex.app.ui.components.HapticOutlinedButton
import com.tordabex.app.ui.components.ModuleCard
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.theme.AppColors

/**
 * Can be passed wherever a content lambda taking PaddingValues is expected. cols must be positive,
 * because chunked rejects a size of zero or less.
 */
internal class ChangeRecordDetailContent(
    private val images: List<ChangeGalleryImage>,
    private val cols: Int,
    private val shareToMoments: () -> Unit,
    private val frameColor: Color,
    private val onImageClick: (Int) -> Unit,
    private val headerId: String,
    private val otherValues: List<ChangeRecordValue>,
    private val timeLabel: String,
    private val highlightOutOfRangeRed: Boolean,
    private val showOutOfRangeArrow: Boolean,
    private val sharingMoments: MutableState<Boolean>,
    private val accent: androidx.compose.ui.graphics.Color,
    private val onEdit: () -> Unit,
    private val onDelete: () -> Unit,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(
        padding: PaddingValues,
    ) {
        // The scaffold padding is applied before verticalScroll so the scrolling area stays inside
        // it. The inner 16/8 dp padding comes after the scroll, so it moves with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The media header and grid appear only when there is at least one item, and
                    // the header shows the item count.
                    if (images.isNotEmpty()) {
                        Text(
                            text = "图片和视频 · ${images.size}",
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.SemiBold,
                            color = AppColors.textPrimary,
                        )
                        // chunked splits the list into rows of cols items, and only the last row
                        // can be shorter. For example, 5 images with cols = 3 give [0,1,2] and
                        // [3,4].
                        val gridRows = images.chunked(cols)
                        gridRows.forEachIndexed { rowIdx, rowItems ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // The flat index is rebuilt from the row and column. With cols =
                                // 3, row 1 and column 1 give 1*3+1 = 4, which is the fifth image.
                                rowItems.forEachIndexed { colInRow, _ ->
                                    val absoluteIndex = rowIdx * cols + colInRow
                                    val cellUrl = rowItems[colInRow].originalUrl
                                    // An item counts as a video if either its original URL or its
                                    // preview URL is recognised as one.
                                    val isVideo =
                                        ChangeMediaUploader.isVideoUrlOrPath(cellUrl) ||
                                            ChangeMediaUploader.isVideoUrlOrPath(rowItems[colInRow].previewUrl)
                                    // Keying remember on the callback and the index keeps the same
                                    // click lambda across recompositions until either of them
                                    // changes.
                                    val imageClickLambda =
                                        remember(onImageClick, absoluteIndex) {
                                            { onImageClick(absoluteIndex) }
                                        }
                                    // Giving every cell weight 1 and aspect ratio 1 makes each
                                    // cell an equal-width square.
                                    Box(
                                        modifier = Modifier
                                            .weight(1f)
                                            .aspectRatio(1f)
                                            .clip(MaterialTheme.shapes.medium)
                                            .background(frameColor)
                                            .clickableWithHaptic(onClick = imageClickLambda),
                                        contentAlignment = Alignment.TopStart,
                                    ) {
                                        if (isVideo) {
                                            // When the original URL is blank, the thumbnail falls
                                            // back to the preview URL.
                                            ChangeVideoThumbnail(
                                                source = cellUrl.ifBlank { rowItems[colInRow].previewUrl },
                                                modifier = Modifier.fillMaxSize(),
                                                playIconSize = 28.dp,
                                            )
                                        } else {
                                            // Still images are drawn from the small and preview
                                            // URLs only. originalUrl is used here only for the
                                            // video check.
                                            ChangeProgressiveHeroImage(
                                                thumbUrl = rowItems[colInRow].smallUrl,
                                                previewUrl = rowItems[colInRow].previewUrl,
                                                modifier = Modifier.fillMaxSize(),
                                            )
                                        }
                                    }
                                }
                                // The short last row is padded with weighted spacers so its cells
                                // keep the same width as cells in full rows. In the 5-image
                                // example, the last row gets 3 - 2 = 1 spacer.
                                val rem = cols - rowItems.size
                                repeat(rem) { Spacer(Modifier.weight(1f)) }
                            }
                        }
                    }
                    // The extra 4 dp of top padding is added only when the media grid sits above
                    // this header.
                    Text(
                        text = "记录内容",
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                        color = AppColors.textPrimary,
                        modifier = Modifier.padding(top = if (images.isEmpty()) 0.dp else 4.dp),
                    )
                    ModuleCard {
                        // The header id, time label and both out-of-range display flags are passed
                        // through unchanged.
                        changeRecordValuesContent(
                            headerId = headerId,
                            otherValues = otherValues,
                            timeLabel = timeLabel,
                            highlightOutOfRangeRed = highlightOutOfRangeRed,
                            showOutOfRangeArrow = showOutOfRangeArrow,
                        )
                    }
                    // The button is disabled while sharingMoments is true, which blocks repeated
                    // share taps until the state is cleared.
                    HapticOutlinedButton(
                        onClick = shareToMoments,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !sharingMoments.value,
                    ) {
                        // The content receives the same MutableState as the button's enabled flag.
                        shareButtonContent(accent = accent, sharingMoments = sharingMoments)
                    }
                    // The hint says the images will be saved to the album and the text copied, so
                    // the user can paste it after opening Moments.
                    Text(
                        text = "将保存图片到相册并复制文案；打开朋友圈后请粘贴文字",
                        style = MaterialTheme.typography.labelSmall,
                        color = AppColors.muted,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Edit and delete split the width equally. Both use the same sharing flag, so
                    // a record cannot be edited or deleted during a share.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        HapticOutlinedButton(
                            onClick = onEdit,
                            modifier = Modifier.weight(1f),
                            enabled = !sharingMoments.value,
                        ) {
                            editButtonContent(accent = accent)
                        }
                        HapticOutlinedButton(
                            onClick = onDelete,
                            modifier = Modifier.weight(1f),
                            enabled = !sharingMoments.value,
                        ) {
                            Text("删除")
                        }
                    }
                    // Leaves 24 dp at the bottom, on top of the column's 14 dp item spacing, so
                    // the last buttons are not flush with the edge when scrolled to the end.
                    Spacer(Modifier.height(24.dp))
                }
    }
}
