# A Python Forecaster's script. train(index, data, parameters) gets the index and the values (the series first) as
# pandas data frames and the declared parameters as a dict, with the names of the index and the series under
# 'index_name' and 'series_name', and returns the model; str(model) describes it. forecast(model, horizon) returns
# the values of the next horizon steps of the series. This model is the series' last known value, repeated.


def train(index, data, parameters):
    return data.iloc[:, 0].dropna().iloc[-1]


def forecast(model, horizon):
    return [model] * horizon
