/*
 * Draws one field's trend report card: a title row, then either a short message or a horizontally
 * scrollable chart. The instance carries all the state it needs as constructor values. The
 * landscape button writes this card's fieldId into the caller's landscapeFieldId state. The
 * chart's near-start callback hands the shared paging, loading, prefs, snapshot and raw-item
 * states to changeTrendReportPageLoadMore, together with the scope, context and track.
 */
package com.tordabex.app.ui.change

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.tordabex.app.data.ChangeTrendPrefs
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.ChangeTrendPointItemDto
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.theme.AppColors

import kotlinx.coroutines.CoroutineScope

/**
 * Only points, accent, title and fieldId are used for drawing. The mutable states are owned by the
 * caller. Apart from landscapeFieldId, which the button sets, they are passed unchanged to
 * changeTrendReportPageLoadMore.
 */
internal class ChangeTrendReportPageContent(
    private val points: List<ChangeTrendPoint>,
    private val accent: Color,
    private val title: String,
    private val fieldId: String,
    private val landscapeFieldId: MutableState<String>,
    private val scope: CoroutineScope,
    private val hasMore: MutableState<Boolean>,
    private val loadingMore: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val prefsStore: ChangeTrendPrefs,
    private val snapshot: MutableState<ChangeTrendPrefs.Snapshot>,
    private val context: Context,
    private val track: ChangeTrack,
    private val page: MutableIntState,
    private val rawItems: MutableState<List<ChangeTrendPointItemDto>>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
      Column(
          modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
          verticalArrangement = Arrangement.spacedBy(8.dp),
          horizontalAlignment = Alignment.Start,
      ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
          // Weight 1f gives the title all remaining row width, which pushes the optional button to
          // the right end.
          Text(
              text = title,
              style = MaterialTheme.typography.titleSmall,
              fontWeight = FontWeight.SemiBold,
              color = AppColors.textPrimary,
              modifier = Modifier.weight(1f),
          )
          // The button appears only when a chart is drawn, which takes two or more points, so it
          // matches the else branch below. The click lambda is remembered by fieldId and stays the
          // same across recompositions until the field changes.
          if (points.size >= 2) {
            // Opens the landscape dialog for this field
            HapticTextButton(
                onClick = remember(fieldId) { { landscapeFieldId.value = fieldId } },
            ) {
              Text(
                  text = "横屏",
                  color = accent,
              )
            }
          }
        }
        // An empty list and a single point show different messages. No chart is built for fewer
        // than two points.
        if (points.size < 2) {
          Text(
              text = if (points.isEmpty()) "暂无数据" else "至少需要 2 条记录",
              style = MaterialTheme.typography.bodySmall,
              color = AppColors.muted,
          )
        } else {
          // Each point gets a fixed 64dp of horizontal space, so 10 points make a 640dp-wide chart
          // scrolled inside a 220dp-tall area.
          ScrollableTrendChart(
              points = points,
              accent = accent,
              pointSpacingDp = 64.dp,
              onLoadMoreWhenNearStart = {
                changeTrendReportPageLoadMore(scope, hasMore, loadingMore, loading, prefsStore, snapshot, context, track, page, rawItems)
              },
              chartHeight = 220.dp,
          )
        }
      }
    }
}
